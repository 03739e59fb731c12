// Stand-in for Max's Java API (com.cycling74.max), which Max itself supplies and no registry
// serves. It holds only what the elrolix classes call.
package com.cycling74.max;

import java.util.Arrays;

/**
 * One value of a Max message: a whole number, a decimal number or a word.
 */
public class Atom {

	private final Object value;

	private Atom(Object value) {
		this.value = value;
	}

	public static Atom newAtom(int value) {
		return new Atom(Integer.valueOf(value));
	}

	public static Atom newAtom(long value) {
		return new Atom(Long.valueOf(value));
	}

	public static Atom newAtom(double value) {
		return new Atom(Double.valueOf(value));
	}

	public static Atom newAtom(String value) {
		return new Atom(value);
	}

	// A word has no number, and gives 0.
	public int getInt() {
		return (value instanceof Number) ? ((Number) value).intValue() : 0;
	}

	public long toLong() {
		return (value instanceof Number) ? ((Number) value).longValue() : 0;
	}

	public String toString() {
		return String.valueOf(value);
	}

	public static String toDebugString(Atom[] atoms) {
		return Arrays.toString(atoms);
	}
}
