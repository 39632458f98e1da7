/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use. It holds no licence key and accepts none.
 */
package com.aspose.words;

import java.io.InputStream;

/**
 * Always refuses: the licence check stays in force.
 */
public class License {

	/**
	 * Aspose.Words accepts a valid licence here.
	 */
	public void setLicense(String licenseName) throws Exception {
		throw new Exception("License refused (" + licenseName + ") : this Aspose.Words stand-in accepts no license");
	}

	public void setLicense(InputStream stream) throws Exception {
		throw new Exception("License refused : this Aspose.Words stand-in accepts no license");
	}

}
