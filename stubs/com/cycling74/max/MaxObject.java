// Stand-in for Max's Java API (com.cycling74.max), which Max itself supplies and no registry
// serves. Standard output plays Max's console and a print object on every outlet.
package com.cycling74.max;

public class MaxObject {

	public void post(String message) {
		System.out.println(message);
	}

	public void outlet(int outlet, Atom[] atoms) {
		StringBuilder line = new StringBuilder("outlet " + outlet + ":");
		for (int i = 0; i < atoms.length; i++) {
			line.append(' ').append(atoms[i]);
		}
		System.out.println(line);
	}

	public void outlet(int outlet, int value) {
		outlet(outlet, new Atom[] {Atom.newAtom(value)});
	}
}
