/*
 * Tests MIDIFileInfo through what it prints. It runs the shared read check, then checks the dump
 * and dumpTrackEvents rows that go out outlet 0 after a read whose own output is swallowed.
 */
package elrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MIDIFileInfoTest {

	@TempDir
	Path dir;

	@Test
	void readPostsTheWorkAndSendsTheCompletedBars() throws Exception {
		Midi.assertReadsTheWorkAndTheCompletedBars(dir, new MIDIFileInfo()::read);
	}

	@Test
	void dumpSendsEveryTracksNotesAsBarBeatAndFraction() throws Exception {
		MIDIFileInfo object = readSong();
		// The program change and the control change in track 1 give no rows here, and the rows
		// carry no status byte. The note at 2160 is 240 past bar 2's start at 1920, so bar 2, beat
		// 1, fraction 0.5, and it lasts 2400 − 2160 = 240.
		assertEquals(Arrays.asList("outlet 0: 1 1 3 0.0 60 90 480 0.0", "outlet 0: 1 2 1 0.5 67 80 240 0.5"),
				Midi.outlet(0, Midi.printed(object::dump)));
	}

	// In 6/8 a beat is an eighth, 240 ticks, and a bar six of them: tick 2040 is bar 2, beat 3 and a half.
	@Test
	void dumpCountsBeatsInTheDenominatorsNoteValue() throws Exception {
		MIDIFileInfo object = new MIDIFileInfo();
		String jig = Midi.jig(dir);
		Midi.printed(() -> object.read(jig));
		assertEquals(Collections.singletonList("outlet 0: 1 2 3 0.5 60 90 240 0.5"), Midi.outlet(0, Midi.printed(object::dump)));
	}

	@Test
	void dumpTrackEventsSendsOnlyThatTrack() throws Exception {
		MIDIFileInfo object = readSong();
		assertEquals(Collections.singletonList("outlet 0: 1 2 1 0.5 67 80 240 0.5"),
				Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(2))));
		// The song has tracks 0 to 2 only, so track 7 sends nothing out outlet 0.
		assertEquals(Collections.emptyList(), Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(7))));
	}

	private MIDIFileInfo readSong() throws Exception {
		String song = Midi.song(dir);
		MIDIFileInfo object = new MIDIFileInfo();
		Midi.printed(() -> object.read(song));
		return object;
	}
}
