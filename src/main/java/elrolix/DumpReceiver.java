package elrolix;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.ShortMessage;

/**
 * Turns MIDI messages into the short texts that the parsers split on whitespace. The first word
 * is the label that they test.
 */
public class DumpReceiver {

	// "event <status> <data1> <data2>", the status byte whole, command and channel together.
	// Two-byte messages such as program change leave data2 off.
	public String decodeMessage(ShortMessage message) {
		String text = "event " + message.getStatus() + " " + message.getData1();
		if (message.getLength() > 2) {
			text += " " + message.getData2();
		}
		return text;
	}

	public String decodeMessage(MetaMessage message) {
		byte[] data = message.getData();
		switch (message.getType()) {
		case 0x03:
			// Sequence/track name. One with no text falls through to the default.
			String name = new String(data).trim();
			if (name.length() > 0) {
				return "Name " + name;
			}
			break;
		case 0x2F:
			return "End of Track";
		case 0x51:
			// Microseconds per quarter note, in three bytes, as beats per minute.
			int microseconds = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
			return "Tempo " + (60000000.0 / microseconds);
		case 0x58:
			// The denominator is stored as a power of two.
			return "Time_Signature " + (data[0] & 0xFF) + "/" + (1 << (data[1] & 0xFF));
		default:
		}
		return "Meta " + message.getType();
	}
}
