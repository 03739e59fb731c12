package elrolix;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

// This class with its call to MIDIFileInfo extern wraps the read(MIDI
// file) method. It delivers the primary methods callable into this
// extern - read() and dump(). It also calculates the length in bars
// of the resulting object and sends that out outlet 1 when read() has
// been executed.


// The rendered MIDI data consists of a TreeMap of ArrayLists of
// Atom[] arrays. Each Atom[] array is a single line of data.


public class MIDIFileInfo extends MaxObject{

	    /**
	     * Static, so every instance of this class shares it, and the latest read() by any instance
	     * overwrites it.
	     */
	    private static String sourceWork;
	    private TreeMap<Integer, ArrayList<Atom[]>> midi_data = new TreeMap<Integer, ArrayList<Atom[]>>();


	    public MIDIFileInfo(){
	    }

	    // This public method delivers the rendered MIDI data to the
	    // midi_data TreeMap, exactly as output from the parser.
	    public void read(String midifile){
		
		String temp = "";

		// Only the last "/"-separated segment is kept, so "a/b/song.mid" becomes "song.mid" and
		// then "song" below. An empty path leaves no token, and nextToken() then throws.
		StringTokenizer st = new StringTokenizer (midifile, "/");
		while (st.hasMoreTokens()) {
		    temp = st.nextToken();
		    }
		StringTokenizer st2 = new StringTokenizer (temp, ".");
		sourceWork = st2.nextToken();
		this.post(sourceWork);
		jbm_MidiParse _midiParser = new jbm_MidiParse();

		// This replaces the whole map. Until the first read() the map is empty, and the dump
		// methods emit nothing.
		midi_data = _midiParser.parseMidiFile(midifile);
		reportLengthInBars();
	    }

	    // This public method dumps one track of midi_data to
	    // outlet 0.
	    public void dumpTrackEvents(int track) {
		
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
	
		// An unknown track leaves the empty list in place, so nothing is sent.
		Integer trackNum = new Integer(track);
		if (midi_data.containsKey(trackNum)) {
		    events = midi_data.get(trackNum);
		    }
		for (int i = 0; i < events.size(); i++) {
		    Atom [] event = events.get(i);
		    // This step to make sure that no noteoff events get
		    // emitted.

		    if (event[4].toLong() > 0) {
			outlet(0, reformat(event));
			}
		}
	    }

	    // This public method dumps the entire midi_data to outlet 0,
	    // skipping the end of track data (track 999).
	    public void dump(){
		
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
		// TreeMap keys come in ascending order, so tracks are emitted from the lowest number up.
		Set keys = midi_data.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
		    Integer trackNum = (Integer) itr.next();
		    if (trackNum.intValue() != 999) {
			if (midi_data.containsKey(trackNum)) {
			    events = midi_data.get(trackNum);
			    for (int i = 0; i < events.size(); i++) {
				Atom [] event = events.get(i);
				if (event[4].toLong() > 0) {
				    outlet(0, reformat(events.get(i)));
				    }
				}
			    }
			}
		    }
		}


	    // This private method reformats the dumped MIDI data from
	    // Cycling 74's weird ticklist reference format to bar, beat
	    // and fractional tick.
	    private Atom[] reformat(Atom[] input) {
		// Derived: ticks per beat
		int res = input[2].getInt() * 2;
		long tick = input[1].toLong();
		// A beat is the denominator's note value, 4 * res / input[4] ticks. With input[2] 240 and
		// input[4] 1, res is 480 and modulo is 1920. Tick 2400 then gives fraction 0.25 and
		// absolute beat 1, which with input[3] 4 is beat 2 of bar 1.
		int modulo = 4 * res / input[4].getInt();
		double fractionalTick = (double)(tick % modulo)/modulo;
		// Super annoying to have to do this.
		Atom tickOut = Atom.newAtom(fractionalTick);
		int absoluteBeat = (int) tick / modulo;
		// beat number in bar
		int beat = absoluteBeat % input[3].getInt();
		// Beat and bar are 1-based in the output.
		beat += 1;
		int bar = absoluteBeat / input[3].getInt();
		bar += 1;
		// The fractional tick is sent twice, in the fourth and the last slot.
		return new Atom[] {input[0], Atom.newAtom(bar), Atom.newAtom(beat), tickOut, input[5], input[7], input[8], tickOut};
	    }

	    // This private method reports the length of the piece in
	    // bars out of outlet 1.
	    private void reportLengthInBars() {
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
		Set keys = midi_data.keySet();
		// Starting at 0 means only an end-of-track event with a positive tick replaces the
		// placeholder array, whose slots are null. The arithmetic below needs such an event to
		// have been found.
		long highTick = 0;
		Atom [] lastEvent = new Atom[4];
		Iterator itr = keys.iterator();
		// We find the end of track data, which is stored under
		// track 999.
		while (itr.hasNext()) {
		    Integer trackNum = (Integer) itr.next();
		    if (midi_data.containsKey(trackNum)) {
			if (trackNum.intValue() == 999) {
			    events = midi_data.get(trackNum);
			    // We do not make the presumption that the
			    // ArrayList will be in forward time-linear
			    // order.
			    for (int i = 0; i < events.size(); i++) {
				Atom [] event = events.get(i);
				
				long tickstamp = event[0].toLong();
				if (tickstamp > highTick) {
				    highTick = tickstamp;
				    lastEvent = event;
				    post("Last End of Track event: " + Atom.toDebugString(event));
				    }
				}
			    }
			}
		    }

		// Derived: ticks per beat
		int res = lastEvent[1].getInt();
		long tick = lastEvent[0].toLong();
		// These events have their own layout: slot 0 is the tick, slot 1 the resolution, and slots
		// 2 and 3 the time signature. A beat is the denominator's note value, 4 * res / denominator
		// ticks. With 480, 4 and 4, modulo is 480, and tick 7680 gives 16 beats and bar 4. Unlike
		// reformat, no 1 is added, so this counts completed bars.
		int modulo = 4 * res / lastEvent[3].getInt();
		int absoluteBeat = (int) tick / modulo;
		int bar = absoluteBeat / lastEvent[2].getInt();
		outlet(1, bar);
	    }
	}
