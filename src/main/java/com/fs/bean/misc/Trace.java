package com.fs.bean.misc;

/**
 * Writes one line of trace to standard output, naming the class of the object that traces.
 */
public class Trace {

	public static void info(Object source, Object message) {
		print("INFO", source, message);
	}

	public static void debug(Object source, Object message) {
		print("DEBUG", source, message);
	}

	private static void print(String level, Object source, Object message) {
		// A null source prints an empty class name; a null message prints as "null".
		System.out.println("[" + level + "] " + (source == null ? "" : source.getClass().getName()) + " : " + message);
	}

}
