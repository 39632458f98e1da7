/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use.
 */
package com.aspose.words;

/**
 * What a save returns; the callers only hand it on.
 */
public class SaveOutputParameters {

	/**
	 * No content type, unlike Aspose.Words' getContentType.
	 */
	SaveOutputParameters() {
	}

}
