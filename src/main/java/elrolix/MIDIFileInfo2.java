package elrolix;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

// This class with its call to MIDIFileInfo2 extern wraps the read(MIDI
// file) method. It delivers the primary methods callable into this
// extern - read() and dump(). It also calculates the length in bars
// of the resulting object and sends that out outlet 1 when read() has
// been executed.

// The rendered MIDI data consists of a TreeMap of ArrayLists of
// Atom[] arrays. Each Atom[] array is a single line of data.

public class MIDIFileInfo2 extends MaxObject{

	    /**
	     * Static, so every instance of this class shares it, and the latest read() by any instance
	     * overwrites it.
	     */
	    private static String sourceWork;
	    private TreeMap<Integer, ArrayList<Atom[]>> completeSequence = new TreeMap<Integer, ArrayList<Atom[]>>();


	    public MIDIFileInfo2(){
	    }

	    // This public method delivers the rendered MIDI data to the
	    // completeSequence TreeMap, exactly as output from the
	   // parser.
	    public void read(String midifile){
		
		String temp = "";

		// Only the last "/"-separated segment is kept, so "a/b/song.mid" becomes "song". An empty
		// path leaves no token, and nextToken() then throws.
		StringTokenizer st = new StringTokenizer (midifile, "/");
		while (st.hasMoreTokens()) {
		    temp = st.nextToken();
		    }
		StringTokenizer st2 = new StringTokenizer (temp, ".");
		sourceWork = st2.nextToken();
		this.post(sourceWork);
		MidiParse2 _midiParser = new MidiParse2();

		// This replaces the whole map. Until the first read() the map is empty, and the dump
		// methods emit nothing.
		completeSequence = _midiParser.parseMidiFile(midifile);
		reportLengthInBars();
	    }

	    // This public method dumps one track of completeSequence to
	    // outlet 0.
	    public void dumpTrackEvents(int track) {
		
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
	
		// An unknown track leaves the empty list in place, so nothing is sent.
		Integer trackNum = new Integer(track);
		if (completeSequence.containsKey(trackNum)) {
		    events = completeSequence.get(trackNum);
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

	    // This public method dumps the entire completeSequence to
	    // outlet 0.
	    public void dump(){
		
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
		Set keys = completeSequence.keySet();
		Iterator itr = keys.iterator();
		while (itr.hasNext()) {
		    Integer trackNum = (Integer) itr.next();
		    // The end of track data (track 999) is skipped.
		    if (trackNum.intValue() != 999) {
			if (completeSequence.containsKey(trackNum)) {
			    events = completeSequence.get(trackNum);
			    for (int i = 0; i < events.size(); i++) {
				Atom [] event = events.get(i);
				// This step is to exclude noteoff events
				// (here defined as having a velocity of 0).
				if (event[4].toLong() > 0) {
				    outlet(0, reformat(events.get(i)));
				    }
				}
			    }
			}
		    }
		}

	    // This private method reformats the gathered MIDI datas from
	    // Cycling 74's weird tick count reference format to a list
	    // based on bar, beat and fractional tick.

	    private Atom[] reformat(Atom[] input) {
		// Derived: ticks per beat
		int res = input[2].getInt() * 2;
		long tick = input[1].toLong();
		// A beat is the denominator's note value. With input[2] 240 and input[4] 1, modulo is 1920.
		// Tick 2400 then gives fraction 0.25 and absolute beat 1, which with input[3] 4 is beat 2
		// of bar 1.
		int modulo = 4 * res / input[4].getInt();
		double fractionalTick;
		// Modulo is 0 only when input[4] is above 4 * res. The fraction is then 0 and
		// absoluteBeat stays 1, so the event lands on beat 2 of bar 1 whenever input[3] is above 1.
		if (modulo > 0) {
		fractionalTick = (double)(tick % modulo)/modulo;
		} else {
		    fractionalTick = 0;
		    }
		// Super annoying to have to do this.
		Atom tickOut = Atom.newAtom(fractionalTick);
		int absoluteBeat = 1;
		if (modulo > 0) {
		absoluteBeat = (int) tick / modulo;
		}
		// beat number in bar
		int beat = absoluteBeat % input[3].getInt();
		beat += 1;
		int bar = absoluteBeat / input[3].getInt();
		bar += 1;
		// Controller change events (status 176-191) carry the
		// controller number and value instead of pitch and
		// velocity.
		Atom[] reformatted;
		// This runs for every emitted event, so a full dump posts one line per event.
		post("Status = " + input[15]);
		// Statuses 176 to 191 are MIDI control change on channels 1 to 16. For them, slots 10 and
		// 11 take the places that slots 5 and 7 have otherwise.
		if ((input[15].getInt() >= 176) && (input[15].getInt() < 192)){
		    // There are ten slots: input[12], input[0], bar, beat, fraction, status, two data
		    // values, input[8], and the fraction again.
		    reformatted = new Atom[] {input[12], input[0], Atom.newAtom(bar), Atom.newAtom(beat), tickOut, input[15], input[10], input[11], input[8], tickOut};
		    post("Controller number = " + input[10]);
		} else {
		    reformatted = new Atom[] {input[12], input[0], Atom.newAtom(bar), Atom.newAtom(beat), tickOut, input[15], input[5], input[7], input[8], tickOut};
		    }
		return reformatted;
	    }

	    // This private method reports the length of the piece in
	    // bars out of outlet 1.
	    private void reportLengthInBars() {
		ArrayList<Atom[]> events = new ArrayList<Atom[]>();
		Set keys = completeSequence.keySet();
		// Only an end-of-track event with a tick above 0 replaces this all-null placeholder, and
		// the arithmetic below needs one.
		long highTick = 0;
		Atom [] lastEvent = new Atom[4];
		Iterator itr = keys.iterator();
		// We find the end of track data, which is stored under
		// track 999.
		while (itr.hasNext()) {
		    Integer trackNum = (Integer) itr.next();
		    if (completeSequence.containsKey(trackNum)) {
			if (trackNum.intValue() == 999) {
			    events = completeSequence.get(trackNum);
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
		// Slot 0 is the tick and slot 1 the resolution. A beat is the denominator's note value, 4 *
		// res / denominator ticks. With 480, 4 and 4, tick 7680 gives 16 beats and bar 4. No 1 is
		// added, so this counts completed bars.
		int modulo = 4 * res / lastEvent[3].getInt();
		int absoluteBeat = (int) tick / modulo;
		int bar = absoluteBeat / lastEvent[2].getInt();
		outlet(1, bar);
	    }
	}
