package com.fs.dev.version;

import com.fs.interfaces.VersionDefinitionInterface;

/**
 * Empty implementation of VersionDefinitionInterface: both methods give "", so a subclass that
 * puts its own lines after super's output starts with its own entries.
 */
public class VersionAdapter implements VersionDefinitionInterface {

	/**
	 * Returns empty rather than null, so appending super's output to a string never adds "null".
	 */
	public String fetchDefinition() {
		return "";
	}

	public String fetchVersion() {
		return "";
	}
}
