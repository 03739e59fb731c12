/*
 * Runs both MIDI parsers against the same written files. Each parse returns a TreeMap from track
 * number to a list of Atom rows, and key 999 holds one end row per track. The lines each parse
 * prints are kept in posts, so the failure cases can match the message text. PARSERS makes a new
 * parser on every call, while the second-parse test binds one instance of each to see what carries
 * over from one parse to the next.
 */
package elrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cycling74.max.Atom;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Both parsers, each new as its object makes it for every read.
class ParseMidiFileTest {

	private static final List<Function<String, TreeMap>> PARSERS = Arrays.asList(
			name -> new jbm_MidiParse().parseMidiFile(name),
			name -> new MidiParse2().parseMidiFile(name));

	@TempDir
	Path dir;

	private List<String> posts;

	@Test
	void mapsRowsByTrackAndEndRowsUnder999() throws Exception {
		String song = Midi.song(dir);
		for (Function<String, TreeMap> parser : PARSERS) {
			TreeMap map = parse(parser, song);
			assertEquals(Arrays.asList(0, 1, 2, 999), new ArrayList<Object>(map.keySet()));
			// One row per track, in order: track 0 ends at 0, track 1 at 1440 and track 2 at 2400.
			// Each row also has 480 ticks per quarter and the 4/4 signature.
			assertEquals("[[0, 480, 4, 4], [1440, 480, 4, 4], [2400, 480, 4, 4]]", Arrays.deepToString(rows(map, 999).toArray()));
			// In a note row, index 1 is the note-on tick and index 5 the pitch.
			Atom[] note = rows(map, 2).get(0);
			assertEquals(2160, note[1].getInt());
			assertEquals(67, note[5].getInt());
		}
	}

	@Test
	void aNameNotFoundPostsAndReturnsTheMapAsItStands() {
		for (Function<String, TreeMap> parser : PARSERS) {
			// locateFile finds no such file in the working directory, so the map comes back empty.
			// The post is matched exactly as the parsers print it.
			assertTrue(parse(parser, "nowhere.mid").isEmpty());
			assertTrue(posts.contains("unable to locate nowhere.midin Max search path"));
		}
	}

	@Test
	void aFileThatIsNotMidiPostsAndReturnsTheMapAsItStands() throws Exception {
		File text = Files.write(dir.resolve("notes.mid"), "not a MIDI file".getBytes()).toFile();
		for (Function<String, TreeMap> parser : PARSERS) {
			assertTrue(parse(parser, text.getPath()).isEmpty());
			// This post names the absolute path, as locateFile returns it.
			assertTrue(posts.contains("File " + text.getAbsolutePath() + "is not a valid MIDI file"));
		}
	}

	// 60 from 0 to 480 and 64 from 240 to 720 overlap; 67 from 480 to 1200 takes the voice that 60 freed.
	@Test
	void overlappingNotesTakeFreeVoicesAndLastFromNoteOnToNoteOff() throws Exception {
		String chords = Midi.write(dir, "chords.mid", 4, 2, null, new int[][] {{0, 144, 60, 90}, {240, 144, 64, 90},
				{480, 128, 60, 0}, {480, 144, 67, 90}, {720, 128, 64, 0}, {1200, 128, 67, 0}});
		for (Function<String, TreeMap> parser : PARSERS) {
			List<Atom[]> notes = rows(parse(parser, chords), 1);
			// Index 13 is the voice: 60 takes 1, 64 takes 2, and 67 at 480 gets 1 again. Index 8
			// is the length: 480 − 0, 720 − 240 and 1200 − 480.
			assertEquals("[1, 2, 1]", Arrays.toString(new Atom[] {notes.get(0)[13], notes.get(1)[13], notes.get(2)[13]}));
			assertEquals("[480, 480, 720]", Arrays.toString(new Atom[] {notes.get(0)[8], notes.get(1)[8], notes.get(2)[8]}));
		}
	}

	// 60 and 64 from 0; a control change at 240; 64 ends at 480 and 60, by a note-on of velocity 0, at 960.
	@Test
	void aNoteLastsToItsOwnNoteOffPastControlChangesAndOtherNotes() throws Exception {
		String held = Midi.write(dir, "held.mid", 4, 2, null, new int[][] {{0, 144, 60, 90}, {0, 144, 64, 90},
				{240, 176, 7, 100}, {480, 128, 64, 0}, {960, 144, 60, 0}});
		for (Function<String, TreeMap> parser : PARSERS) {
			List<Atom[]> rows = rows(parse(parser, held), 1);
			// Rows follow note-on order, 60 then 64. Note 60 lasts 960 because only its velocity-0
			// note-on ends it, not the control change or the note-off for 64.
			assertEquals("[960, 480]", Arrays.toString(new Atom[] {rows.get(0)[8], rows.get(1)[8]}));
		}
	}

	@Test
	void aSecondParseOnTheSameParserHoldsOnlyTheNewFilesTracks() throws Exception {
		String song = Midi.song(dir);
		String waltz = Midi.write(dir, "waltz.mid", 3, 2, null, new int[][] {{0, 144, 60, 90}, {480, 128, 60, 0}});
		// Each method reference binds one instance, so both parses share a parser, and track 2
		// from the song must be gone after the waltz.
		for (Function<String, TreeMap> parser : Arrays.<Function<String, TreeMap>>asList(new jbm_MidiParse()::parseMidiFile,
				new MidiParse2()::parseMidiFile)) {
			parse(parser, song);
			assertEquals(Arrays.asList(0, 1, 999), new ArrayList<Object>(parse(parser, waltz).keySet()));
		}
	}

	@Test
	void theTimeSignatureAndTheTrackNamesFirstWordReachTheNoteRows() throws Exception {
		String waltz = Midi.write(dir, "waltz.mid", 3, 2, "Violin solo", new int[][] {{0, 144, 60, 90}, {480, 128, 60, 0}});
		for (Function<String, TreeMap> parser : PARSERS) {
			Atom[] note = rows(parse(parser, waltz), 1).get(0);
			// Denominator power 2 reaches the row as 4, and only the word Violin comes from the
			// track name.
			assertEquals("[3, 4, Violin]", Arrays.toString(new Atom[] {note[3], note[4], note[14]}));
		}
	}

	private TreeMap parse(Function<String, TreeMap> parser, String name) {
		// The one-slot array lets the lambda hand the map out.
		TreeMap[] map = new TreeMap[1];
		posts = Midi.printed(() -> map[0] = parser.apply(name));
		return map[0];
	}

	@SuppressWarnings("unchecked")
	private static List<Atom[]> rows(TreeMap map, int key) {
		return (List<Atom[]>) map.get(key);
	}
}
