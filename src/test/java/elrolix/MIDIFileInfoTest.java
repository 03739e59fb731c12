package elrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MIDIFileInfoTest {

	@TempDir
	Path dir;

	@Test
	void readPostsTheWorkAndSendsTheCompletedBars() throws Exception {
		String etude = Midi.write(dir, "etude.mid", 4, 2, "Piano solo", new int[][] {{0, 144, 60, 90}, {7680, 128, 60, 0}});
		MIDIFileInfo object = new MIDIFileInfo();
		List<String> lines = Midi.printed(() -> object.read(etude));
		assertEquals("etude", lines.get(0));
		assertTrue(lines.containsAll(Arrays.asList("Time signature: 4/4", "Tempo: 120.0", "Instrument: Piano", "End of Track: 7680.0")));
		assertEquals(Collections.singletonList("outlet 1: 4"), Midi.outlet(1, lines));

		String waltz = Midi.write(dir, "waltz.mid", 3, 2, null, new int[][] {{0, 144, 60, 90}, {2880, 128, 60, 0}});
		assertEquals(Collections.singletonList("outlet 1: 2"), Midi.outlet(1, Midi.printed(() -> object.read(waltz))));
	}

	@Test
	void dumpSendsEveryTracksNotesAsBarBeatAndFraction() throws Exception {
		MIDIFileInfo object = readSong();
		assertEquals(Arrays.asList("outlet 0: 1 1 3 0.0 60 90 480 0.0", "outlet 0: 1 2 1 0.5 67 80 240 0.5"),
				Midi.outlet(0, Midi.printed(object::dump)));
	}

	@Test
	void dumpTrackEventsSendsOnlyThatTrack() throws Exception {
		MIDIFileInfo object = readSong();
		assertEquals(Collections.singletonList("outlet 0: 1 2 1 0.5 67 80 240 0.5"),
				Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(2))));
		assertEquals(Collections.emptyList(), Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(7))));
	}

	private MIDIFileInfo readSong() throws Exception {
		String song = Midi.song(dir);
		MIDIFileInfo object = new MIDIFileInfo();
		Midi.printed(() -> object.read(song));
		return object;
	}
}
