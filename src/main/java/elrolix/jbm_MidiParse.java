/*
 * Reads a MIDI file found on the Max search path and turns its note, controller and pitch-bend
 * events into rows of Max atoms, grouped per track in a sorted map. parseMidiFile makes one pass
 * per track. It tags each channel message with the current tempo, time signature, instrument name
 * and a voice number, and sorts it into note-on and note-off lists. build_MIDI_completeSequenceMap
 * then pairs each note-on with a note-off to make 15-field rows. The maps, sequence and receiver
 * are static, so every instance shares them and each new instance resets them. Voice slots and the
 * note counter live in instance fields, so their helpers must be called in event order.
 */
package elrolix;

import com.cycling74.max.Atom;
import com.cycling74.max.MaxObject;
import com.cycling74.max.MaxSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class jbm_MidiParse extends MaxObject {
	     
	private static Sequence _current_seq;
	/**
	 * Created on the first parse and reused after that. Its decodeMessage output is read as
	 * whitespace-separated tokens, and the first token is a label such as Tempo, Name, End or
	 * event.
	 */
	private static DumpReceiver _my_receiver;

	/**
	 * Maps a track index to that track's raw 10-atom rows: note-ons with velocity above zero, plus
	 * every controller and pitch-bend row. Row layout: 0 resolution, 1 tempo, 2 status, 3 data1, 4
	 * data2, 5 tick, 6 and 7 time signature, 8 voice, 9 instrument name.
	 */
	private static TreeMap<Integer, ArrayList> MIDI_noteons;
	/**
	 * Same keys, holding note-offs, note-ons with velocity zero, and the very same controller and
	 * pitch-bend arrays that also sit in MIDI_noteons.
	 */
	private static TreeMap<Integer, ArrayList> MIDI_noteoffs;
	/**
	 * Holds the last Name read. parseMidiFile does not reset it, so it carries over to later
	 * tracks and to later calls.
	 */
	private String inst = "";
	/**
	 * The result map: each track index maps to its 15-atom rows, and key 999 holds the end rows of
	 * all tracks.
	 */
	private static TreeMap<Integer, ArrayList> MIDI_completeSequenceMap;
	
	/**
	 * Constructing any instance clears the static state, which discards results that another
	 * instance parsed.
	 */
	public jbm_MidiParse (){
		_current_seq = null;
		_my_receiver = null;
		MIDI_noteons = new TreeMap<Integer, ArrayList>();
		MIDI_noteoffs = new TreeMap<Integer, ArrayList>();
		MIDI_completeSequenceMap = new TreeMap<Integer, ArrayList>();

}
	
	/**
	 * Returns the shared result map. When the file can't be located or read, the map from the
	 * previous call comes back unchanged.
	 */
	public TreeMap parseMidiFile(String midifile){
		int eventCount = 0;
		// Tempo and time signature live outside the track loop, so a track without its own meta
		// events inherits the values from an earlier track. Tempo stays 0 until a Tempo event
		// arrives.
		double tempo = 0.0;
		Integer ts_num = new Integer(4);
		Integer ts_denom = new Integer(4);
		int status = 0;
		int data1 = 0;
		int data2 = 0;
		
		String abs_path = MaxSystem.locateFile(midifile);
		if (_my_receiver == null)
			_my_receiver = new DumpReceiver();

	if (abs_path != null) { //--------------------------------------------------------
		try {
			_current_seq = MidiSystem.getSequence(new File(abs_path));
		} catch (InvalidMidiDataException e) {
			post("File " + abs_path + "is not a valid MIDI file");
			// Returns before the maps are rebuilt, so the earlier results stay in place.
			return MIDI_completeSequenceMap;
		} catch (IOException e) {
			e.printStackTrace();
			return MIDI_completeSequenceMap;
		}
		// Each file that loads starts from new maps, so no track of an earlier file stays.
		MIDI_noteons = new TreeMap<Integer, ArrayList>();
		MIDI_noteoffs = new TreeMap<Integer, ArrayList>();
		MIDI_completeSequenceMap = new TreeMap<Integer, ArrayList>();
		// Ticks per beat, or per frame with SMPTE timing. It is copied into every raw row and into
		// each end row.
		int resolution = _current_seq.getResolution();
		Track[] tracks = _current_seq.getTracks();
		
		String tempRet2;

		
		// Gets one 4-atom row per End meta event: tick, resolution, numerator, denominator.
		ArrayList<Atom[]> messages = new ArrayList<Atom[]>();

		for(int nTrack = 0; nTrack < tracks.length ; nTrack++ ){//-Track---------------------------
			// Voice bookkeeping restarts for each track with every slot free and no pitch mapped,
			// so voices do not carry across tracks.
			pitchArray = new int[128];
			for(int i = 0; i < 16; i++) voiceStatusArray[i] = 1;
			noteState = new int[128];
			Track track = tracks[nTrack];
			Integer trackKey = new Integer (nTrack);

			post("track: " + trackKey);
			ArrayList<Atom[]> thisTrack_noteons = new ArrayList<Atom[]>(40);
			ArrayList<Atom[]> thisTrack_noteoffs = new ArrayList<Atom[]>(40);


			for (int nEvent = 0; nEvent < track.size() ; nEvent++ ){ //-Event ------------------------
				// Slots stay null until set. The row made for a meta event is never stored and is
				// dropped after this iteration.
				Atom[] rawSeq = new Atom[10];
				MidiEvent event = track.get(nEvent);
				double tickStamp = event.getTick();
				Atom[] end = new Atom[4];

				rawSeq[5] = Atom.newAtom((int)tickStamp);
				rawSeq[0] = Atom.newAtom(resolution);
				
				MidiMessage eventInfo = event.getMessage();
				if (eventInfo instanceof MetaMessage) { //-MetaMessage---------------------------
					
					String tempRet = _my_receiver.decodeMessage((MetaMessage) eventInfo);
					StringTokenizer st = new StringTokenizer(tempRet);
					 
					String label = st.nextToken();
					if (label.equals("Tempo")){
						// Parsed as a double; each row gets it cut to int.
						tempo = Double.valueOf(st.nextToken());
						post("Tempo: " + tempo);
					}
					if (label.equals("Name")){
						// StringTokenizer splits on whitespace, so a name such as "Grand Piano" is
						// kept as "Grand".
						inst = st.nextToken();
						post("Instrument: " + inst);
					}
					if (label.equals("Time_Signature")){
						String timesig = st.nextToken();
						// The token is split on "/", so "3/4" gives numerator 3 and denominator 4.
						// Until a time signature arrives, the standard's 4/4 holds.
						StringTokenizer stts = new StringTokenizer(timesig, "/");
						ts_num = Integer.valueOf(stts.nextToken());
						ts_denom = Integer.valueOf(stts.nextToken());
						post("Time signature: "+ ts_num + "/" + ts_denom);

					}
					if (label.equals("End")){
						
						end[0] = Atom.newAtom((long)tickStamp);
						end[1] = Atom.newAtom(resolution);
						end[2] = Atom.newAtom(ts_num.intValue());
						end[3] = Atom.newAtom(ts_denom.intValue());
						
						// Each track normally ends with an End meta event, which gives one end row
						// per track in track order.
						messages.add(end);
						post("End of Track: " + tickStamp);

					}					
				}
				else if ( eventInfo instanceof ShortMessage) { //-ShortMessage----------------------------------
					eventCount++;
					tempRet2 = _my_receiver.decodeMessage((ShortMessage) eventInfo);
					StringTokenizer st = new StringTokenizer(tempRet2);

					String label = st.nextToken();
					if (label.equals("event")){
						ArrayList<Double> rawSeqStrings = new ArrayList<Double>(3);
						
						// The remaining tokens are the status byte and one or two data bytes, read
						// as doubles and cut to int.
						while (st.hasMoreTokens()){
							rawSeqStrings.add(Double.valueOf(st.nextToken()));
						}

						if (rawSeqStrings.size() == 3) {
							status = rawSeqStrings.get(0).intValue();
							rawSeq[2] = Atom.newAtom(status);
	
							data1 = rawSeqStrings.get(1).intValue();
							rawSeq[3] = Atom.newAtom(data1);
	
							data2 = rawSeqStrings.get(2).intValue();
							rawSeq[4] = Atom.newAtom(data2);
						} else {
							// Messages with one data byte, such as program change or channel
							// pressure, get data2 set to 0.
							status = rawSeqStrings.get(0).intValue();
							rawSeq[2] = Atom.newAtom(status);
	
							data1 = rawSeqStrings.get(1).intValue();
							rawSeq[3] = Atom.newAtom(data1);
	
							rawSeq[4] = Atom.newAtom(0);						
						}
					}
					
					// The cast truncates, so 120.7 becomes 120.
					rawSeq[1] = Atom.newAtom((int)tempo);
					rawSeq[6] = Atom.newAtom(ts_num.intValue()); 
					rawSeq[7] = Atom.newAtom(ts_denom.intValue()); 
					rawSeq[8] = Atom.newAtom(0);		// voice

					// Statuses 128 to 159 are note-off and note-on on all 16 channels.
					if (rawSeq[2].getInt() >= 128 && rawSeq[2].getInt() < 160){

						if (rawSeq[2].getInt() < 144) {
							rawSeq[4] = Atom.newAtom(0);  // note-off status: treated as zero velocity
						}
						int tempPitch = rawSeq[3].getInt();			        		
						int tempVel = rawSeq[4].getInt();
						// Must run here in file order, because each call takes or frees a voice
						// slot that later calls depend on.
						rawSeq[8] = Atom.newAtom(getVoiceNumber(tempPitch, tempVel));
						// A note-on with velocity 0 lands in the note-off list, just like a true
						// note-off.
						if(rawSeq[4].getInt() > 0){
							thisTrack_noteons.add(rawSeq);
						} else {
							thisTrack_noteoffs.add(rawSeq);
						}
					}
					// Control change: data2 is set to 0, and the same array goes into both lists.
					if (rawSeq[2].getInt() >= 176 && rawSeq[2].getInt() < 192){
						rawSeq[4] = Atom.newAtom(0);  
						thisTrack_noteons.add(rawSeq);
						thisTrack_noteoffs.add(rawSeq);
					}						
					// Pitch bend gets the same treatment as a controller: data2 is set to 0, and
					// the row goes into both lists.
					if (rawSeq[2].getInt() >= 224 && rawSeq[2].getInt() < 240){
						rawSeq[4] = Atom.newAtom(0);  
						thisTrack_noteons.add(rawSeq);
						thisTrack_noteoffs.add(rawSeq);
					}						
					// The name is set after the row is stored, and it still shows because the
					// lists hold this same array. Statuses outside the ranges above, such as
					// program change, are built but kept in neither list.
					rawSeq[9] = Atom.newAtom(inst);

				}
			} // event
			// Every track gets both keys, even one with only meta events, which gets empty lists.
			MIDI_noteons.put(trackKey, thisTrack_noteons);
			MIDI_noteoffs.put(trackKey, thisTrack_noteoffs);

		} // Track
		// End rows from all tracks share the single key 999. Track rows are added after them under
		// their own indexes.
		addTrackEndInfo(messages);
		build_MIDI_completeSequenceMap();
	} // file
	else {
	post("unable to locate " + midifile + "in Max search path" ); 
	} // --------------------------------------------------------------------------
	return MIDI_completeSequenceMap;
	}

	private void addTrackEndInfo(ArrayList<Atom[]> endMessages) {
		Integer messageTrackKey = new Integer(999);
		MIDI_completeSequenceMap.put(messageTrackKey, endMessages);
	}
	
	

	/**
	 * Makes a row of the nth note-on entry when the track's note-off list has an nth entry, so
	 * note-ons beyond the length of the note-off list are dropped. A note lasts until its own
	 * note-off.
	 */
	private void build_MIDI_completeSequenceMap() {

		// TreeMap keys iterate in ascending track order.
		Set tracksList = MIDI_noteons.keySet();
		Iterator track_itr = tracksList.iterator();

		while(track_itr.hasNext()){
			// Restarts per track, so column 0 numbers notes from 1 within each track.
			count = 0;
			int thisPitch = 0; //MIDI
			// Takes the previous row's pitch. Controller and pitch-bend rows keep the last note's
			// pitch, because thisPitch changes only in the note branch.
			int lastPitch = 0; //MIDI
			Integer trackCount = (Integer)track_itr.next();
			ArrayList<Atom[]> thisTrack_noteons = MIDI_noteons.get(trackCount);
			ArrayList<Atom[]> thisTrack_noteoffs = MIDI_noteoffs.get(trackCount);

			ArrayList<Atom[]> completeTrackEventList = new ArrayList<Atom[]>(40);
			// Holds the note-offs already paired in this track. contains compares arrays by
			// identity, so two note-offs with equal contents stay distinct.
			ArrayList<Atom[]> takenNoteoffs = new ArrayList<Atom[]>();


			for (int nEvent = 0; nEvent < thisTrack_noteons.size() ; nEvent++ ){

				// creating atom array to hold the complete event data
				Atom[] MIDI_completeEventEntry = new Atom[15];
				// Init sets indexes 0 to 13 to zero. Index 14 stays null unless the note branch
				// fills it.
				MIDI_completeEventEntry = MIDI_completeEventEntryInit(MIDI_completeEventEntry);

				Atom[] thisNoteonEvent = new Atom[15];
				Atom[] thisNoteoffEvent = new Atom[15];
				if (thisTrack_noteons.size() > nEvent) {
					thisNoteonEvent = thisTrack_noteons.get(nEvent);
					// only events that have a matching note-off entry are added
					if (thisTrack_noteoffs.size() > nEvent) {
						thisNoteoffEvent = thisTrack_noteoffs.get(nEvent);

						int resolution = thisNoteonEvent[0].getInt();
						Atom CC_num_temp = Atom.newAtom(0);
						Atom CC_val_temp = Atom.newAtom(0);
						
						// Controller information
						if (thisNoteonEvent[2].getInt() >= 176 && thisNoteonEvent[2].getInt() < 192){
							MIDI_completeEventEntry[10] = thisNoteonEvent[3];
							CC_num_temp = thisNoteonEvent[3];
							MIDI_completeEventEntry[11] = thisNoteonEvent[4];
							CC_val_temp = thisNoteonEvent[4];
							MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt()));
						}

						// Pitchbend information
						if (thisNoteonEvent[2].getInt() >= 224 && thisNoteonEvent[2].getInt() < 240){
							// The value 999 in column 10 marks a pitch-bend row. Column 11 gets
							// data2, which parsing set to 0.
							MIDI_completeEventEntry[10] = Atom.newAtom(999);
							CC_num_temp = thisNoteonEvent[3];
							MIDI_completeEventEntry[11] = thisNoteonEvent[4];
							CC_val_temp = thisNoteonEvent[4];
							MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt()));
						}
						
						// Note information		
						if (thisNoteonEvent[2].getInt() >= 144 && thisNoteonEvent[2].getInt() < 160){

							MIDI_completeEventEntry[14] = thisNoteonEvent[9];
							MIDI_completeEventEntry[13] = thisNoteonEvent[8];
							int voice = thisNoteonEvent[8].getInt();

							MIDI_completeEventEntry[1] = thisNoteonEvent[5];
							// Half the resolution, so 480 gives 240. The time-signature arguments
							// do not change the result.
							MIDI_completeEventEntry[2] = Atom.newAtom(getBeatResolution(resolution, thisNoteonEvent[6].getInt(), thisNoteonEvent[7].getInt()));
							MIDI_completeEventEntry[3] = thisNoteonEvent[6];
							MIDI_completeEventEntry[4] = thisNoteonEvent[7];
							MIDI_completeEventEntry[5] = thisNoteonEvent[3];
							thisPitch = thisNoteonEvent[3].getInt();
							// Measured from the previous row's pitch: 60 then 64 gives 4. A
							// track's first note is measured from 0, so pitch 60 gives 60.
							MIDI_completeEventEntry[6] = Atom.newAtom(getInterval(thisPitch, lastPitch, voice));
							MIDI_completeEventEntry[7] = thisNoteonEvent[4];
							// The note-off is the first one not yet taken of the same channel and
							// pitch at or after the note-on, as controllers and other notes may lie
							// between the two.
							for (int nOff = 0; nOff < thisTrack_noteoffs.size(); nOff++) {
								Atom[] noteoff = thisTrack_noteoffs.get(nOff);
								// A status below 160 skips the controller and pitch-bend rows in
								// this list. Taking % 16 compares channels, so 128 and 144 both
								// give channel 0.
								if (noteoff[2].getInt() < 160 && noteoff[2].getInt() % 16 == thisNoteonEvent[2].getInt() % 16 && noteoff[3].getInt() == thisPitch
										&& noteoff[5].getInt() >= thisNoteonEvent[5].getInt() && !takenNoteoffs.contains(noteoff)) {
									thisNoteoffEvent = noteoff;
									takenNoteoffs.add(noteoff);
									break;
								}
							}
							// If no note-off matches, the nth note-off taken above stays. Example:
							// a note-on at tick 100 matched by a note-off at 580 gives a duration
							// of 480.
							MIDI_completeEventEntry[8] = Atom.newAtom(getDuration(thisNoteonEvent[5].getInt(), thisNoteoffEvent[5].getInt()));
							// Tick 1000 with a beat resolution of 240 gives 1000 % 240 = 40.
							MIDI_completeEventEntry[9] = Atom.newAtom(getED_offset(MIDI_completeEventEntry[2].getInt(), thisNoteonEvent[5].getInt()));
							MIDI_completeEventEntry[12] = Atom.newAtom(getChannel(thisNoteonEvent[2]));
							// The note-on's velocity is above zero, so the count advances and the
							// track's first note gets 1.
							MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt()));
							// Both temps are still the zero atoms from above, because a note
							// status can't also fall in the controller or pitch-bend range.
							MIDI_completeEventEntry[10] = CC_num_temp;
							MIDI_completeEventEntry[11] = CC_val_temp;
						}
						lastPitch = thisPitch;
						completeTrackEventList.add(MIDI_completeEventEntry);
					}
				}
			}
			MIDI_completeSequenceMap.put(trackCount, completeTrackEventList);
		}
   	}


	int count = 0;
	/**
	 * Counts calls with velocity above zero in the current track. A zero velocity returns the
	 * running total unchanged.
	 */
	private int getEventCount(int vel) {
		if( vel > 0){
			count++;
		}
		return count;
	}

	private int getBeatResolution(int resolution, int ts_num, int ts_denom) {
		int beatResolution = 0;
		beatResolution = (resolution/2);
		return beatResolution;
	}
	
	int[] noteBuffer = new int[128];
	/**
	 * Returns the tick difference, which is negative if the chosen note-off lies before the
	 * note-on.
	 */
	private long getDuration(int onTick, int offTick) {
		long duration = offTick - onTick;
		return duration;
	}

	/**
	 * Returns the tick's remainder within the beat resolution it is given. A divisor of 0 throws
	 * ArithmeticException.
	 */
	private long getED_offset(int resolution, int tickStamp) {
		long ED_offset = tickStamp % resolution;
		return ED_offset;
	}

	/**
	 * Note-on statuses 144 to 159 map to channels 1 to 16, so 153 gives 10. Any other status gives
	 * 0.
	 */
	private int getChannel(Atom status) {
		int statusVal = status.getInt();
		int channel = 0;
		if (statusVal >= 144 && statusVal < 160){
			channel = statusVal -143;
		}
		return channel;
	}

	/**
	 * pitchArray maps a sounding pitch to its voice, with 0 meaning none. In voiceStatusArray, 1
	 * marks a free slot and 0 a taken one.
	 */
	int [] pitchArray = new int[128];
	int [] voiceStatusArray = new int[16];

	/**
	 * A note-on takes the lowest free slot, for example on 60 gives 1, on 64 gives 2, off 60 frees
	 * 1, then on 67 gives 1. With all 16 slots taken the default 1 is returned. A note-off for a
	 * pitch with no recorded voice falls back to voice 1 and frees slot 1.
	 */
	private int getVoiceNumber(int pitch, int vel) {
		int voiceNumber = 1;

		if (vel > 0) {
			for(int i = 0; i < 16; i++) {
				if(voiceStatusArray[i] == 1) {
					voiceNumber = i+1;
					voiceStatusArray[i] = 0;
					break;
				}
			}

			if (voiceNumber < 1) voiceNumber = 1;

			pitchArray[pitch] = voiceNumber;
		} else {
			voiceNumber = pitchArray[pitch];
			if (voiceNumber < 1) voiceNumber = 1;
			pitchArray[pitch] = 0;
			voiceStatusArray[voiceNumber -1] = 1;
		}
		return voiceNumber;
	}

	// MIDI based
	int v1_lastPitch = 0; 
	int v2_lastPitch = 0;
	int v3_lastPitch = 0;
	int v4_lastPitch = 0;
	int v5_lastPitch = 0;
	int v6_lastPitch = 0;
	int v7_lastPitch = 0;
	int v8_lastPitch = 0;
	int v9_lastPitch = 0;
	int v10_lastPitch = 0;
	int v11_lastPitch = 0;
	int v12_lastPitch = 0;

	/**
	 * Each case stores lastPitch in its voice field and returns thisPitch minus lastPitch. The
	 * result is the same for every voice from 1 to 12, and any other voice returns 0.
	 */
	private int getInterval(int thisPitch, int lastPitch, int voice) {
		int interval = 0;

		switch (voice) {
		case 1: 
			v1_lastPitch = lastPitch;
			interval = thisPitch - v1_lastPitch;
			break;
		case 2: 
			v2_lastPitch = lastPitch;
			interval = thisPitch - v2_lastPitch;
			break;
		case 3: 
			v3_lastPitch = lastPitch;
			interval = thisPitch - v3_lastPitch;
			break;
		case 4: 
			v4_lastPitch = lastPitch;
			interval = thisPitch - v4_lastPitch;
			break;
		case 5: 
			v5_lastPitch = lastPitch;
			interval = thisPitch - v5_lastPitch;
			break;
		case 6: 
			v6_lastPitch = lastPitch;
			interval = thisPitch - v6_lastPitch;
			break;
		case 7: 
			v7_lastPitch = lastPitch;
			interval = thisPitch - v7_lastPitch;
			break;
		case 8: 
			v8_lastPitch = lastPitch;
			interval = thisPitch - v8_lastPitch;
			break;
		case 9: 
			v9_lastPitch = lastPitch;
			interval = thisPitch - v9_lastPitch;
			break;
		case 10: 
			v10_lastPitch = lastPitch;
			interval = thisPitch - v10_lastPitch;
			break;
		case 11: 
			v11_lastPitch = lastPitch;
			interval = thisPitch - v11_lastPitch;
			break;
		case 12: 
			v12_lastPitch = lastPitch;
			interval = thisPitch - v12_lastPitch;
			break;
		default:
		}
		return interval;
	}

	int [] noteState = new int[128];

/*
0 - eventCount
1 - tickStamp
2 - beatResolution
3 - time signature numerator
4 - time signature denominator
5 - pitch
6 - interval
7 - velocity
8 - duration
9 - E/D offset
10 - controller number
11 - controller value
12 - channel
13 - voice number
14 - inst name
*/
	private Atom[] MIDI_completeEventEntryInit(Atom[] event) {

		int initAsInt = 0;
		long initAsLong = 0;
		double initAsDouble = 0.0;
		Integer initAsInteger = new Integer(0);

		// The switch covers indexes 0 to 13, so a 15-slot array keeps index 14 null. Index 1 is a
		// double atom and index 8 a long atom.
		for(int i=0; i < event.length; i++) {
			switch (i) {

			case 0:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 1:
				event[i] = Atom.newAtom(initAsDouble);
				break;
			case 2:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 3:
				event[i] = Atom.newAtom(initAsInteger.intValue());
				break;
			case 4:
				event[i] = Atom.newAtom(initAsInteger.intValue());
				break;
			case 5:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 6:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 7:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 8:
				event[i] = Atom.newAtom(initAsLong);
				break;
			case 9:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 10:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 11:
				event[i] = Atom.newAtom(initAsInt);
				break;	
			case 12:
				event[i] = Atom.newAtom(initAsInt);
				break;
			case 13:
				event[i] = Atom.newAtom(initAsInt);
				break;
			default:
			} 
		}
		return event;
	}

	
} // jbm_MidiParse
