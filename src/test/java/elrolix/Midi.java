package elrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Test helper: writes small MIDI files with javax.sound.midi and catches what the Max stand-in
 * prints for post and outlet.
 */
final class Midi {

	/**
	 * A type 1 file at 480 ticks per quarter. Track 0 holds the time signature (the denominator as
	 * a power of two), unless the numerator is 0, and a tempo of 120; each later track a name, when
	 * one is given, and its events, each {tick, status, data1, data2}.
	 */
	static String write(Path dir, String fileName, int numerator, int denominatorPower, String trackName, int[][]... tracks) throws Exception {
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track first = sequence.createTrack();
		if (numerator > 0) {
			first.add(new MidiEvent(new MetaMessage(0x58, new byte[] {(byte) numerator, (byte) denominatorPower, 24, 8}, 4), 0));
		}
		first.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 0));
		for (int[][] events : tracks) {
			Track track = sequence.createTrack();
			if (trackName != null) {
				track.add(new MidiEvent(new MetaMessage(0x03, trackName.getBytes(), trackName.length()), 0));
			}
			for (int[] event : events) {
				track.add(new MidiEvent(new ShortMessage(event[1], event[2], event[3]), event[0]));
			}
		}
		File file = dir.resolve(fileName).toFile();
		MidiSystem.write(sequence, 1, file);
		return file.getPath();
	}

	/**
	 * 4/4. Track 1: a program change, a note on channel 1 from 960 to 1440, then a control change
	 * at 1440. Track 2: a note on channel 2 from 2160 to 2400.
	 */
	static String song(Path dir) throws Exception {
		return write(dir, "song.mid", 4, 2, "Piano melody",
				new int[][] {{0, 192, 5, 0}, {960, 144, 60, 90}, {1440, 128, 60, 0}, {1440, 176, 7, 100}},
				new int[][] {{2160, 145, 67, 80}, {2400, 129, 67, 0}});
	}

	/** 6/8. Track 1: a note from 2040, bar 2, beat 3 and a half, to 2280. */
	static String jig(Path dir) throws Exception {
		return write(dir, "jig.mid", 6, 3, null, new int[][] {{2040, 144, 60, 90}, {2280, 128, 60, 0}});
	}

	/**
	 * One object's read of a 4/4 file in a folder, which ends at 7680, of a 3/4 one, which ends at
	 * 2880, and of one without a time signature, which the standard takes as 4/4: the work's name,
	 * the parse's posts and the completed bars out outlet 1.
	 */
	static void assertReadsTheWorkAndTheCompletedBars(Path dir, Consumer<String> read) throws Exception {
		String etude = write(dir, "etude.mid", 4, 2, "Piano solo", new int[][] {{0, 144, 60, 90}, {7680, 128, 60, 0}});
		List<String> lines = printed(() -> read.accept(etude));
		assertEquals("etude", lines.get(0));
		assertTrue(lines.containsAll(Arrays.asList("Time signature: 4/4", "Tempo: 120.0", "Instrument: Piano", "End of Track: 7680.0")));
		assertEquals(Collections.singletonList("outlet 1: 4"), outlet(1, lines));

		String waltz = write(dir, "waltz.mid", 3, 2, null, new int[][] {{0, 144, 60, 90}, {2880, 128, 60, 0}});
		assertEquals(Collections.singletonList("outlet 1: 2"), outlet(1, printed(() -> read.accept(waltz))));

		String plain = write(dir, "plain.mid", 0, 0, null, new int[][] {{0, 144, 60, 90}, {3840, 128, 60, 0}});
		assertEquals(Collections.singletonList("outlet 1: 2"), outlet(1, printed(() -> read.accept(plain))));
	}

	static List<String> printed(Runnable job) {
		PrintStream console = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(console);
		}
		return Arrays.asList(buffer.toString().split("\\R"));
	}

	static List<String> outlet(int outlet, List<String> lines) {
		List<String> sent = new ArrayList<String>();
		for (String line : lines) {
			if (line.startsWith("outlet " + outlet + ": ")) {
				sent.add(line);
			}
		}
		return sent;
	}
}
