/*
 * Reads a MIDI file found on the Max search path into per-track lists of note, controller and
 * pitch-bend records, each stored as an array of Max atoms. parseMidiFile walks each track's
 * events once. Meta events update a running tempo, instrument name and time signature, while
 * channel events go into a note-on list and a note-off list per track, with a voice number
 * assigned to each note. build_MIDI_completeSequenceMap then turns each track's note-on list into
 * 16-slot records holding timing, pitch, interval, velocity, duration, channel, voice and
 * controller data, pairing each note-on with a later matching note-off. The maps are static, and
 * the voice tables, event counter and per-voice pitch fields are instance state shared by these
 * helpers, so the build step relies on the lists parseMidiFile has just filled.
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

/**
 * Extends MaxObject, so post() writes progress lines to the Max console.
 */
public class MidiParse2 extends MaxObject { 

    /**
     * Sequence loaded by the most recent successful parse; being static, it is shared by every
     * instance.
     */
    private static Sequence _current_seq; 
    /**
     * Decoder that turns MIDI messages into text; created on the first parse and reused after
     * that.
     */
    private static DumpReceiver _my_receiver; 
    /**
     * Per track index: raw 10-atom records with velocity above 0, plus every controller and
     * pitch-bend record of that track.
     */
    private static TreeMap<Integer, ArrayList> MIDI_noteons; //TreeMap of ArrayLists containing midi messages
    /**
     * Per track index: raw records of releases (note-off status, or note-on with velocity 0), plus
     * the same controller and pitch-bend records.
     */
    private static TreeMap<Integer, ArrayList> MIDI_noteoffs; //TreeMap of ArrayLists containing midi messages 
    /**
     * Name from the latest Name meta event; not reset per track or per file, so it carries on
     * until another Name event replaces it.
     */
    private String inst = ""; 
	/**
	 * Result: track index mapped to a list of 16-atom complete records, plus key 999 holding the
	 * end-of-track records.
	 */
	private static TreeMap<Integer, ArrayList> MIDI_completeSequenceMap; //TreeMap of ArrayLists of completed midi sequences, organized according to track number

    /**
     * Points the static maps at new empty ones; because they are static, this drops the state any
     * other instance was using.
     */
    public MidiParse2(){
            _current_seq = null;  
            _my_receiver = null;     
            MIDI_noteons = new TreeMap<Integer,ArrayList>(); 
            MIDI_noteoffs = new TreeMap<Integer,ArrayList>(); 
            MIDI_completeSequenceMap = new TreeMap<Integer,ArrayList>(); 
    } 
    
    /**
     * Returns the complete-sequence map for midifile. If the file cannot be found or read, it
     * posts or prints the problem and returns the map from the previous parse unchanged (empty if
     * there was none). Tempo and time signature are not reset between tracks, so a tempo set in
     * track 0 applies to records of later tracks until another tempo event arrives.
     */
    public TreeMap parseMidiFile(String midifile){
        int eventCount = 0;
        double tempo = 0;
        // Until a time signature arrives, the standard's 4/4 holds.
        Integer ts_num = new Integer(4);
    	Integer ts_denom = new Integer(4);
        int status = 0;
        int data1 = 0;
        int data2 = 0;
        
        // locateFile searches the Max search path; null means the file was not found.
        String abs_path = MaxSystem.locateFile(midifile);

        if(_my_receiver==null){
            _my_receiver = new DumpReceiver(); 
        }  
        
        if (abs_path != null){
            // the midi file exists in the search path and was located as an absolute path

            try{                                        			// load MIDI file (completely) using javax.sound.midi
                _current_seq = MidiSystem.getSequence(new File(abs_path)); 
            }catch (InvalidMidiDataException e){
                post("File "+abs_path+"is not a valid MIDI file"); 
                return MIDI_completeSequenceMap;
            }catch(IOException ioe){ 
                ioe.printStackTrace(); 
                return MIDI_completeSequenceMap;
            } 
            // Each file that loads starts from new maps, so no track of an earlier file stays.
            MIDI_noteons = new TreeMap<Integer,ArrayList>(); 
            MIDI_noteoffs = new TreeMap<Integer,ArrayList>(); 
            MIDI_completeSequenceMap = new TreeMap<Integer,ArrayList>(); 

            // Timing resolution of the sequence (ticks per quarter note for PPQ files); copied
            // into slot 0 of every raw record.
            int resolution = _current_seq.getResolution();            
            Track tracks[] = _current_seq.getTracks(); 

            // One end record per End meta event, gathered over all tracks into a single list
            // stored under key 999.
            ArrayList<Atom[]> messages = new ArrayList<Atom[]>();
            
            for (int nTrack=0; nTrack < tracks.length; nTrack++){
            	
                // Voice allocation starts fresh for each track: no pitch holds a voice and all 16
                // voice slots are marked free (1).
                pitchArray = new int[128];
                for(int i=0; i <16; i++){
                	voiceStatusArray[i]=1;
                }
                noteState = new int[128];
                
                Track track = tracks[nTrack];
                Integer trackKey = new Integer(nTrack);   
                post("track: "+trackKey);
                ArrayList<Atom[]> thisTrack_noteons = new ArrayList<Atom[]>(40);
                ArrayList<Atom[]> thisTrack_noteoffs = new ArrayList<Atom[]>(40);

                    for(int nEvent=0; nEvent<track.size(); nEvent++){
                    	
                        // Raw record slots: 0 resolution, 1 tempo as int, 2 status, 3 data1, 4
                        // data2, 5 tick, 6 and 7 time signature, 8 voice, 9 instrument name.
                        Atom[] rawSeq = new Atom[10];
                        
                        MidiEvent event = track.get(nEvent);
                        // The tick is a long here and is narrowed to int when stored in slot 5.
                        double tickStamp = event.getTick();

                        Atom[] end = new Atom[4];
                        
                        rawSeq[5] = Atom.newAtom((int) tickStamp); 
                        rawSeq[0] = Atom.newAtom(resolution);
                        
                        MidiMessage eventInfo = event.getMessage(); 
                        // Meta events only update running state or log an end record; they never
                        // enter the note lists. The decoder's text is split on whitespace, and its
                        // first token chooses the case.
                        if (eventInfo instanceof MetaMessage){
                        	String tempRet = _my_receiver.decodeMessage((MetaMessage)eventInfo); 
                        	StringTokenizer st = new StringTokenizer(tempRet);
                            String label = st.nextToken();
                        	if(label.equals("Tempo")){
                        		// Parsed as a double, then stored truncated to int in slot 1 of
                        		// later records.
                        		tempo = Double.valueOf(st.nextToken());
                        		post("Tempo: "+tempo);
                        	}
                        	if(label.equals("Name")){
                        		// Only the first whitespace-separated token of the name is kept.
                        		inst = st.nextToken();
                        		post("Instrument: "+inst);
                           	}
                        	if(label.equals("Time_Signature")){
                        		String timesig = st.nextToken();
                             	// The token is expected as num/denom; for example, 3/8 sets ts_num
                             	// 3 and ts_denom 8 for all later records.
                             	StringTokenizer stts = new StringTokenizer(timesig, "/");
                             	ts_num = new Integer(stts.nextToken());
                             	ts_denom = new Integer(stts.nextToken());
                             	post("Time signature: "+ts_num+"/"+ts_denom);
                            }
                        	if(label.equals("End")){
                        		// End record layout: tick, resolution, then the time signature
                        		// numerator and denominator in force at that point.
                        		end[0] = Atom.newAtom((long)tickStamp);
                        		end[1] = Atom.newAtom(resolution);
                        		end[2] = Atom.newAtom(ts_num.intValue());
                        		end[3] = Atom.newAtom(ts_denom.intValue());
                        		messages.add(end);

                        		post("End of Track: "+tickStamp);
                        	}
                        }		
                                
                        else if (eventInfo instanceof ShortMessage){ 
                                eventCount++;
                                // Only the numbers that follow an event label fill the status and
                                // data slots; each is parsed as a double and then truncated to
                                // int.
                                String tempRet = _my_receiver.decodeMessage((ShortMessage)eventInfo);
                                StringTokenizer st = new StringTokenizer(tempRet);
                                String label = st.nextToken();
                                if(label.equals("event")){
                                	ArrayList<Double> rawSeqStrings = new ArrayList<Double>(3);
                                	while(st.hasMoreTokens()){
                                		rawSeqStrings.add(new Double(st.nextToken()));
                                	}
                                	if(rawSeqStrings.size()==3){
                                		status = rawSeqStrings.get(0).intValue();
                                		rawSeq[2] = Atom.newAtom(status);		
                                		data1 = rawSeqStrings.get(1).intValue();
                                		rawSeq[3] = Atom.newAtom(data1);
                                		data2 = rawSeqStrings.get(2).intValue();
                                		rawSeq[4] = Atom.newAtom(data2);
                                	}
                                	else{
                                		// A message with only two numbers, such as a program
                                		// change, gets data2 set to 0.
                                		status = rawSeqStrings.get(0).intValue();
                                		rawSeq[2] = Atom.newAtom(status);		
                                		data1 = rawSeqStrings.get(1).intValue();
                                		rawSeq[3] = Atom.newAtom(data1);
                                		rawSeq[4] = Atom.newAtom(0);
                                	}
                         		}

                                rawSeq[1] = Atom.newAtom((int)tempo);
                                rawSeq[6] = Atom.newAtom(ts_num.intValue());
                                rawSeq[7] = Atom.newAtom(ts_denom.intValue());
                                // Slot 8 defaults to 0 for every record that is not a note.
                                rawSeq[8] = Atom.newAtom(0);
                                
                                // Status 128-143 is note-off and 144-159 is note-on; a note-off's
                                // velocity is forced to 0 so both kinds of release take the same
                                // path.
                                if(rawSeq[2].getInt()>=128 && rawSeq[2].getInt()<160){                		
                                	if(rawSeq[2].getInt()< 144){
                                		rawSeq[4] = Atom.newAtom(0);
                                	}
                                    
                                    int tempPitch = rawSeq[3].getInt();
                                    int tempVel = rawSeq[4].getInt();
                             
                                    // getVoiceNumber must see every note in file order, because it
                                    // claims a voice slot on each note-on and frees it on the
                                    // matching release.
                                    rawSeq[8] = Atom.newAtom(getVoiceNumber(tempPitch,tempVel));

                                      // Velocity decides the list, so a note-on with velocity 0
                                      // counts as a release.
                                      if( rawSeq[4].getInt() > 0){
                                        thisTrack_noteons.add(rawSeq);
                                        }
                                        else{
                                            thisTrack_noteoffs.add(rawSeq);
                                          }
                                        }
                                    
                                        // Controller changes (176-191) go into both lists and keep
                                        // their value in slot 4.
                                        if( rawSeq[2].getInt()>=176 && rawSeq[2].getInt()< 192 ){     //CC EVENTS
                                        thisTrack_noteons.add(rawSeq);
                                        thisTrack_noteoffs.add(rawSeq);
                                        }
                                        
                                    if( rawSeq[2].getInt()>=224 && rawSeq[2].getInt()< 240 ){ //PB EVENTS
                                        // Zeroing slot 4 means the complete record for this pitch
                                        // bend later gets value 0 and does not raise the event
                                        // count.
                                        rawSeq[4] = Atom.newAtom(0);
                                        thisTrack_noteons.add(rawSeq);
                                        thisTrack_noteoffs.add(rawSeq);
                                        }
                                  
                                    // Statuses outside the three ranges above, such as program
                                    // change, are still built and posted but are added to neither
                                    // list.
                                    rawSeq[9] = Atom.newAtom(inst);
                                        
                                        post("rawSeq: "+rawSeq[0]+" "+rawSeq[1]+" "+rawSeq[2]+" "+rawSeq[3]+" "+rawSeq[4]+" "+rawSeq[5]+" "+rawSeq[6]+" "+rawSeq[7]+" "+rawSeq[8]); 
                                
                    } 
                }                   
          
                // Stored even when empty, so every track index has an entry in both maps.
                MIDI_noteons.put(trackKey,thisTrack_noteons);		// adds ArrayList and trackCount key to TreeMap
                MIDI_noteoffs.put(trackKey,thisTrack_noteoffs);		// adds ArrayList and trackCount key to TreeMap

            } 
            
            // Key 999 sorts after every track index below 999, so the end records come last in the
            // map's ascending key order.
            addTrackEndInfo(messages);
                        
             // Runs only after every track has been read, since it works from the two maps filled
             // above.
             build_MIDI_completeSequenceMap(); // for each track
        }
           else{ 
                post("unable to locate "+midifile+"in Max search path");
           } 
    
           // Returns the map object that the build step filled; a later parse or constructor call
           // replaces the static field but not this object.
           return MIDI_completeSequenceMap;
           
   } 
    
/******* PRIVATE METHODS ********/

    private void addTrackEndInfo(ArrayList<Atom[]> endMessages){
    		Integer messageTrackKey = new Integer(999);
            		MIDI_completeSequenceMap.put(messageTrackKey, endMessages);
    }
    
    /**
     * Visits tracks in ascending index order. For each track it walks the note-on list by index
     * and builds one 16-atom record per note, controller or pitch-bend entry, looking up durations
     * in the note-off list.
     */
    private void build_MIDI_completeSequenceMap(){
        	
        Set tracksList = MIDI_noteons.keySet();
        Iterator track_itr = tracksList.iterator(); 
        
        while(track_itr.hasNext()){
        	// The event counter restarts for every track, so counts are per track.
        	count = 0;
        	int thisPitch = 0;
            // These carry the previous note's pitch past controller entries; the first note of a
            // track is measured against 0.
            int lastPitch = 0;
            Integer trackCount = (Integer) track_itr.next();     
            
                ArrayList<Atom[]> thisTrack_noteons = MIDI_noteons.get(trackCount); // retrieve ArrayList
                ArrayList<Atom[]> thisTrack_noteoffs = MIDI_noteoffs.get(trackCount);
                ArrayList<Atom[]> completeTrackEventList = new ArrayList<Atom[]>(40); //ArrayList of complete events for this track
                // Filled by the pairing loop so that no note-off ends two notes; contains()
                // compares the arrays by identity.
                ArrayList<Atom[]> takenNoteoffs = new ArrayList<Atom[]>(); //note-offs already paired with a note-on
               
                int nEvent = 0;

                while(nEvent < thisTrack_noteons.size()){ // for each event in noteons list

                	Atom[] MIDI_completeEventEntry = new Atom[16];
                	// Slots 0-13 start as 0. Slot 15 (status) is always set below, but slot 14
                	// (instrument) is set only for notes, so controller and pitch-bend records
                	// keep null there.
                	MIDI_completeEventEntry = MIDI_completeEventEntryInit(MIDI_completeEventEntry);   //place 0's into entries 0-13 of the MIDI_complete array
                	
                	Atom[] thisNoteonEvent = new Atom[16];
                	Atom[] thisNoteoffEvent = new Atom[16];
                    
                	// The outer test always holds under the loop condition. Because of the inner
                	// test, a record is built only when the note-off list also reaches index
                	// nEvent; otherwise this note-on is passed over.
                	if (thisTrack_noteons.size() > nEvent) {
                		thisNoteonEvent = thisTrack_noteons.get(nEvent); // retrieve note-on list event at nEvent
                	
                	if (thisTrack_noteoffs.size() > nEvent) {
                		thisNoteoffEvent = thisTrack_noteoffs.get(nEvent); // retrieve note-off list event at nEvent

                	// Every raw record carries the file resolution in slot 0.
                	int resolution = thisNoteonEvent[0].getInt();

                	Atom CC_num_temp = Atom.newAtom(0);
                	Atom CC_val_temp = Atom.newAtom(0);
                	                	
        	   		MIDI_completeEventEntry[15] = thisNoteonEvent[2];  //status

        	   		// Controller record: time, controller number, value, beat resolution, time
        	   		// signature and channel 1-16; it counts as an event only when its value is
        	   		// above 0.
        	   		if(thisNoteonEvent[2].getInt()>=176 && thisNoteonEvent[2].getInt()<192){
        	   			MIDI_completeEventEntry[1] = thisNoteonEvent[5]; //time
        	   			MIDI_completeEventEntry[10] = thisNoteonEvent[3]; // num
        	   			CC_num_temp = thisNoteonEvent[3];
        	   			MIDI_completeEventEntry[11] = thisNoteonEvent[4]; //val
        	   			CC_val_temp = thisNoteonEvent[4];
        	   			post("CC val = "+thisNoteonEvent[4]+", CC num = "+thisNoteonEvent[3]);
        	   			MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt())); //event count
        	   			MIDI_completeEventEntry[2] = Atom.newAtom(getBeatResolution(resolution, thisNoteonEvent[6].getInt(),thisNoteonEvent[7].getInt())); //beat resolution
        	   			MIDI_completeEventEntry[3] = thisNoteonEvent[6];
        	   			MIDI_completeEventEntry[4] = thisNoteonEvent[7];
        	   			MIDI_completeEventEntry[12] = Atom.newAtom(getChannel(thisNoteonEvent[2])); //channel        	   			
        	   		
        	   		}
        	   		
        	   		if(thisNoteonEvent[2].getInt()>=224 && thisNoteonEvent[2].getInt()<240){
        	   			MIDI_completeEventEntry[1] = thisNoteonEvent[5]; //time
        	   			// The number slot is set to 999 to mark pitch bend. The value is 0 because
        	   			// parseMidiFile zeroed slot 4, and getChannel returns 0 for this status
        	   			// range.
        	   			MIDI_completeEventEntry[10] = Atom.newAtom(999); // num
        	   			CC_num_temp = thisNoteonEvent[3];
        	   			MIDI_completeEventEntry[11] = thisNoteonEvent[4]; //val
        	   			CC_val_temp = thisNoteonEvent[4];
        	   			MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt())); //event count 
        	   			MIDI_completeEventEntry[2] = Atom.newAtom(getBeatResolution(resolution, thisNoteonEvent[6].getInt(),thisNoteonEvent[7].getInt())); //beat resolution
        	   			MIDI_completeEventEntry[3] = thisNoteonEvent[6];
        	   			MIDI_completeEventEntry[4] = thisNoteonEvent[7];
        	   			MIDI_completeEventEntry[12] = Atom.newAtom(getChannel(thisNoteonEvent[2])); //channel
        	   		
        	   		}   
        	   		
        	   		// Note-on record; only notes with velocity above 0 reach this list, so each
        	   		// one raises the event count.
        	   		if(thisNoteonEvent[2].getInt()>=144 && thisNoteonEvent[2].getInt()<160){
        	   			
        	   			MIDI_completeEventEntry[14] = thisNoteonEvent[9];  //instrument
        	   			MIDI_completeEventEntry[13] = thisNoteonEvent[8];   //voice
        	   			// The voice was assigned in parseMidiFile; slots 13 and 14 copy it and the
        	   			// instrument name.
        	   			int voice = thisNoteonEvent[8].getInt();
                        
        	   			MIDI_completeEventEntry[1] = thisNoteonEvent[5]; //time
        	            MIDI_completeEventEntry[2] = Atom.newAtom(getBeatResolution(resolution,thisNoteonEvent[6].getInt(), thisNoteonEvent[7].getInt())); //beat resolution
        	   			MIDI_completeEventEntry[3] = thisNoteonEvent[6];
        	   			MIDI_completeEventEntry[4] = thisNoteonEvent[7];
        	   			MIDI_completeEventEntry[5] = thisNoteonEvent[3]; //num
        	   			thisPitch = thisNoteonEvent[3].getInt();
        	   			// Interval from the previous note of this track, whatever that note's
        	   			// voice was; for example, pitches 60 then 64 give 60 for the first and 4
        	   			// for the second (0 when the voice is above 12).
        	   			MIDI_completeEventEntry[6] = Atom.newAtom(getInterval(thisPitch, lastPitch, voice)); //interval
        	   			MIDI_completeEventEntry[7] = thisNoteonEvent[4]; //val
        	   			// Duration pairs this note-on with the first note-off not yet taken of the
        	   			// same channel and pitch at or after it, as controllers and other notes may
        	   			// lie between the two. For example, a note-on at tick 480 and its note-off
        	   			// at tick 960 give 480.
        	   			for(int nOff=0; nOff<thisTrack_noteoffs.size(); nOff++){
        	   				Atom[] noteoff = thisTrack_noteoffs.get(nOff);
        	   				if(noteoff[2].getInt()<160 && noteoff[2].getInt()%16==thisNoteonEvent[2].getInt()%16 && noteoff[3].getInt()==thisPitch
        	   						&& noteoff[5].getInt()>=thisNoteonEvent[5].getInt() && !takenNoteoffs.contains(noteoff)){
        	   					thisNoteoffEvent = noteoff;
        	   					takenNoteoffs.add(noteoff);
        	   					break;
        	   				}
        	   			}
        	   			// If no note-off matched, thisNoteoffEvent is still the note-off list
        	   			// entry at index nEvent, and the duration is taken from it.
        	   			MIDI_completeEventEntry[8] = Atom.newAtom(getDuration(thisNoteonEvent[5].getInt(), thisNoteoffEvent[5].getInt())); //dur
        	   			// Offset inside the beat, computed as tick modulo beat resolution; with
        	   			// resolution 480 the beat is 240 ticks, so tick 1000 gives 40.
        	   			MIDI_completeEventEntry[9] = Atom.newAtom(getED_offset(MIDI_completeEventEntry[2].getInt(),thisNoteonEvent[5].getInt())); //ED_offset
        	   			MIDI_completeEventEntry[12] = Atom.newAtom(getChannel(thisNoteonEvent[2])); //channel
        	   			MIDI_completeEventEntry[0] = Atom.newAtom(getEventCount(thisNoteonEvent[4].getInt())); //event count 
        	   			// These hold the 0 atoms created above, since the controller branches
        	   			// never run for a note status.
        	   			MIDI_completeEventEntry[10] = CC_num_temp; 
        	   			MIDI_completeEventEntry[11] = CC_val_temp; 
        	   		
        	   		}   

        		post("Added status "+MIDI_completeEventEntry[15]+", CC num "+MIDI_completeEventEntry[10]+", CC val "+MIDI_completeEventEntry[11]);
        		// Controller and pitch-bend entries leave thisPitch unchanged, so lastPitch keeps
        		// the last note's pitch.
        		lastPitch = thisPitch;
        		completeTrackEventList.add(MIDI_completeEventEntry); 
                	}
                	}
        	
        		nEvent++; // next event
            
                }	//end of while loop
                // One list per track index, added next to the key 999 entry.
                MIDI_completeSequenceMap.put(trackCount, completeTrackEventList); 	
            }	//end of while loop
    }

    /**
     * Running event counter for the current track; reset at the start of each track.
     */
    int count = 0;
    
    /**
     * Raises and returns count for a positive velocity or value. For 0 it returns the current
     * count unchanged, so a zero-value controller shares the number of the event before it.
     */
    private int getEventCount(int vel){
    	
    if (vel > 0){
    		count++;
    	}

    return count;
    }
    
    /**
     * Only resolution is used: half the ticks per quarter with integer division, so 480 gives 240
     * for any time signature.
     */
    private int getBeatResolution(int resolution, int ts_num, int ts_denom){ 
        int beatResolution = 0;
        beatResolution = resolution/2;
        return beatResolution;
    }
    
    int[] noteBuffer = new int[128];
    
    private long getDuration(int onTick, int offTick){
        // The subtraction is done in int before the result is widened to long.
        long duration = offTick - onTick;
        return duration;
    }
    
    /**
     * The parameter named resolution receives the beat resolution; it must be above 0, since the
     * modulo divides by it.
     */
    private long getED_offset(int resolution, int tickStamp){
        long ED_offset = tickStamp%resolution;
        return ED_offset;
    }
    
    /**
     * Maps note-on status 144-159 and controller status 176-191 to channels 1-16 (for example, 146
     * gives 3); any other status, including pitch bend, gives 0.
     */
    private int getChannel(Atom status){ 
        int statusVal = status.getInt();
        int channel = 0;
        
        if (statusVal>=144 && statusVal < 160)
            {channel = statusVal - 143;}
        
        if (statusVal>=176 && statusVal < 192)
            {channel = statusVal -175;}
        
        return channel;
    }
  
    // pitchArray holds the voice of each sounding pitch until its note-off is received
    
    int[] pitchArray = new int[128];
    /**
     * Free flag per voice slot, 1 for free and 0 for taken; reset to all free at the start of each
     * track.
     */
    int[] voiceStatusArray = new int[16];
    
    /**
     * On a positive velocity, takes the lowest free slot i and returns voice i+1; if all 16 are
     * taken, it returns 1 without claiming a slot. On a release, it returns the voice recorded for
     * the pitch and frees that slot. For example, pitches 60 and 64 held together get voices 1 and
     * 2, and releasing 60 frees voice 1 for the next note.
     */
    private int getVoiceNumber(int pitch, int vel){ // voice on array is MINUS one from actual track voice number
    	int voiceNumber = 1;
    	
    	if(vel>0){  // note on condition, set current voiceNumber = pitch in pitchArray
       
    		for(int i=0; i<16; i++){
    			if(voiceStatusArray[i]==1){
    				voiceNumber = i+1;
    				voiceStatusArray[i]=0;
    				break;
       			}
    		}

    		if(voiceNumber<1)voiceNumber=1;
    		pitchArray[pitch] = voiceNumber;
    		
    		return voiceNumber;
    	}
    	else{  // note off condition, retrieve voiceNumber from pitchArray
    		// A release of a pitch with no voice recorded returns 1 and marks slot 0 free.
    		voiceNumber = pitchArray[pitch];
    		if(voiceNumber<1)voiceNumber=1;
    		pitchArray[pitch] = 0;
    		voiceStatusArray[voiceNumber-1]=1;
    		return voiceNumber;
    	}
    	
    }
    
    /**
     * Last pitch per voice 1-12, written by getInterval.
     */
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
     * For voices 1-12, stores lastPitch in that voice's field and returns thisPitch minus
     * lastPitch, so 64 after 60 gives 4; any other voice returns 0.
     */
    private int getInterval(int thisPitch, int lastPitch, int voice){
    	int interval = 0;
    	switch (voice){
    	case 1: v1_lastPitch=lastPitch;
    	interval = thisPitch - v1_lastPitch;
    	break;
    	case 2: v2_lastPitch=lastPitch;
    	interval = thisPitch - v2_lastPitch;
    	break;
    	case 3: v3_lastPitch=lastPitch;
    	interval = thisPitch - v3_lastPitch;
    	break;
    	case 4: v4_lastPitch=lastPitch;
    	interval = thisPitch - v4_lastPitch;
    	break;
    	case 5: v5_lastPitch=lastPitch;
    	interval = thisPitch - v5_lastPitch;
    	break;
    	case 6: v6_lastPitch=lastPitch;
    	interval = thisPitch - v6_lastPitch;
    	break;
    	case 7: v7_lastPitch=lastPitch;
    	interval = thisPitch - v7_lastPitch;
    	break;
    	case 8: v8_lastPitch=lastPitch;
    	interval = thisPitch - v8_lastPitch;
    	break;
    	case 9: v9_lastPitch=lastPitch;
    	interval = thisPitch - v9_lastPitch;
    	break;
    	case 10: v10_lastPitch=lastPitch;
    	interval = thisPitch - v10_lastPitch;
    	break;
    	case 11: v11_lastPitch=lastPitch;
    	interval = thisPitch - v11_lastPitch;
    	break;
    	case 12: v12_lastPitch=lastPitch;
    	interval = thisPitch - v12_lastPitch;
    	break;
    	}
    	return interval;
    }

    
    int[] noteState = new int[128];

     /**
      * Fills slots 0-13 with zero atoms, slot 1 as a double and slot 8 as a long, and returns the
      * same array; slots past 13 are left as they were.
      */
     private Atom[] MIDI_completeEventEntryInit(Atom[] event){
        int initAsInt = 0;
        long initAsLong = 0;
        double initAsDouble = 0;
        Integer initAsInteger = new Integer(0);
     for(int i = 0; i<event.length; i++){
            switch(i){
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
                 
            }
        }
        
        return event;
    }   


}
