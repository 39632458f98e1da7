/*
 * Checks that Version's definition text runs past forty lines and that no line contains "FS-20"
 * anywhere but at its start.
 */
package com.fs.dev.xreport;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionTest {

	@Test
	public void oneEntryALine() {
		String[] lines = new Version().fetchDefinition().split("\n");
		assertTrue(lines.length > 40);
		for (String line : lines)
			assertFalse(line, line.indexOf("FS-20", 1) > 0);
	}
}
