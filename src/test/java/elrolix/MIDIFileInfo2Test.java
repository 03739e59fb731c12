/*
 * Tests MIDIFileInfo2 through what it prints. It runs the shared read check, then checks the dump
 * and dumpTrackEvents rows that go out outlet 0. Each dump test first reads a file inside
 * Midi.printed, so the read's posts and outlet 1 lines stay out of the lines the assertions see.
 */
package elrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MIDIFileInfo2Test {

	@TempDir
	Path dir;

	@Test
	void readPostsTheWorkAndSendsTheCompletedBars() throws Exception {
		Midi.assertReadsTheWorkAndTheCompletedBars(dir, new MIDIFileInfo2()::read);
	}

	// Channel first, status sixth; the control change row has controller number and value.
	@Test
	void dumpSendsNotesAndControlChanges() throws Exception {
		MIDIFileInfo2 object = readSong();
		// The program change at tick 0 gives no row. Note 60 at 960 is two quarters in, so bar 1,
		// beat 3, fraction 0.0, and it lasts 1440 − 960 = 480. The control change at 1440 falls on
		// beat 4 with length 0. The note at 2160 is 240 past bar 2's start at 1920, so beat 1,
		// fraction 0.5.
		assertEquals(Arrays.asList("outlet 0: 1 1 1 3 0.0 144 60 90 480 0.0", "outlet 0: 1 2 1 4 0.0 176 7 100 0 0.0",
				"outlet 0: 2 1 2 1 0.5 145 67 80 240 0.5"), Midi.outlet(0, Midi.printed(object::dump)));
	}

	// In 6/8 a beat is an eighth, 240 ticks, and a bar six of them: tick 2040 is bar 2, beat 3 and a half.
	@Test
	void dumpCountsBeatsInTheDenominatorsNoteValue() throws Exception {
		MIDIFileInfo2 object = new MIDIFileInfo2();
		String jig = Midi.jig(dir);
		Midi.printed(() -> object.read(jig));
		assertEquals(Collections.singletonList("outlet 0: 1 1 2 3 0.5 144 60 90 240 0.5"), Midi.outlet(0, Midi.printed(object::dump)));
	}

	@Test
	void dumpTrackEventsSendsOnlyThatTrack() throws Exception {
		MIDIFileInfo2 object = readSong();
		assertEquals(Collections.singletonList("outlet 0: 2 1 2 1 0.5 145 67 80 240 0.5"),
				Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(2))));
		// The song has tracks 0 to 2 only, so asking for track 7 sends nothing.
		assertEquals(Collections.emptyList(), Midi.outlet(0, Midi.printed(() -> object.dumpTrackEvents(7))));
	}

	private MIDIFileInfo2 readSong() throws Exception {
		String song = Midi.song(dir);
		MIDIFileInfo2 object = new MIDIFileInfo2();
		Midi.printed(() -> object.read(song));
		return object;
	}
}
