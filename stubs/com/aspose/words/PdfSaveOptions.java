/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use; Document converts through xdocreport and encrypts with iText.
 */
package com.aspose.words;

/**
 * Saves as PDF, encrypted when encryption details are set.
 */
public class PdfSaveOptions extends SaveOptions {

	PdfEncryptionDetails encryptionDetails = null;

	public void setEncryptionDetails(PdfEncryptionDetails encryptionDetails) {
		this.encryptionDetails = encryptionDetails;
	}

}
