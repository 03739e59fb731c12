// Stand-in for Max's mxj object, the host's part: it creates the named class and sends it
// messages, printing to standard output what Max would print in its console.
//
//   java -cp target/classes Mxj elrolix.MIDIFileInfo "read examples/song.mid" dump "dumpTrackEvents 1"

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Mxj {

	public static void main(String[] args) throws Exception {
		Object object = Class.forName(args[0]).getConstructor().newInstance();
		for (int i = 1; i < args.length; i++) {
			send(object, args[i]);
		}
	}

	// The first word names a public method, the others are its arguments.
	private static void send(Object object, String message) {
		String[] words = message.trim().split("\\s+");
		for (Method method : object.getClass().getMethods()) {
			Object[] arguments = arguments(method, words);
			if (arguments == null) {
				continue;
			}
			try {
				method.invoke(object, arguments);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace(System.out);
			} catch (IllegalAccessException e) {
				e.printStackTrace(System.out);
			}
			return;
		}
		System.out.println("doesn't understand " + message);
	}

	// An int where the method takes an int, else the word as a String; null where they don't fit.
	private static Object[] arguments(Method method, String[] words) {
		Class<?>[] types = method.getParameterTypes();
		if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
			return null;
		}
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			String word = words[i + 1];
			if (types[i] == int.class) {
				try {
					arguments[i] = Integer.valueOf(word);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if (types[i] == String.class) {
				arguments[i] = word;
			} else {
				return null;
			}
		}
		return arguments;
	}
}
