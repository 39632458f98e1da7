/*
 * Stand-in for Qoppa's Word converter (commercial, not served), written for this project with only
 * the members its callers use; WordDocument applies these settings with iText 2.1.7.
 */
package com.qoppa.office;

import com.qoppa.pdf.permissions.PasswordPermissions;

/**
 * The passwords, permissions and encryption of a PDF. The PDF opens only with the open (user)
 * password or the permissions (owner) password; a null owner password gets a random one.
 */
public class PDFSecuritySettings {

	String openPassword;
	String permissionsPassword;
	PasswordPermissions permissions;
	/** 0: RC4 128 bits, 1: AES 128 bits, 2: RC4 40 bits (AES 256 is not in iText 2.1.7). */
	int encryptType;

	public PDFSecuritySettings(String openPassword, String permissionsPassword, PasswordPermissions permissions, int encryptType) {
		this.openPassword = openPassword;
		this.permissionsPassword = permissionsPassword;
		this.permissions = permissions;
		this.encryptType = encryptType;
	}

}
