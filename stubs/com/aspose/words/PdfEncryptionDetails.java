/*
 * Stand-in for Aspose.Words (commercial, not served), written for this project with only the
 * members its callers use; Document applies these details with iText's PdfStamper.
 */
package com.aspose.words;

/**
 * The passwords, algorithm and permissions of an encrypted PDF. The PDF opens only with the user
 * password (or the owner password); a null owner password gets a random one.
 */
public class PdfEncryptionDetails {

	String userPassword;
	String ownerPassword;
	/** 0: RC4 40 bits, 1: RC4 128 bits. */
	int encryptionAlgorithm;
	/** The PDF permission bits (PDF reference, table 3.20); 0 allows nothing, 65535 everything. */
	int permissions = 0;

	public PdfEncryptionDetails(String userPassword, String ownerPassword, int encryptionAlgorithm) {
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

}
