package com.fs.interfaces;

/**
 * A class that can tell its change log and its revision.
 */
public interface VersionDefinitionInterface {

	/**
	 * The change log, one entry a line.
	 */
	public String fetchDefinition();

	/**
	 * The revision, one "class=$Revision: ... $" line a class.
	 */
	public String fetchVersion();
}
