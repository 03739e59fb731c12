// Stand-in for Max's Java API (com.cycling74.max), which Max itself supplies and no registry
// serves. The working directory plays Max's search path.
package com.cycling74.max;

import java.io.File;

public class MaxSystem {

	// The absolute path of the file when it exists as named, else null.
	public static String locateFile(String name) {
		File file = new File(name);
		return file.isFile() ? file.getAbsolutePath() : null;
	}
}
