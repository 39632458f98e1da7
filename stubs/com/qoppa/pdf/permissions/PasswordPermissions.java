/*
 * Stand-in for Qoppa's PDF permissions (commercial, not served), written for this project with only
 * the members its callers use; the permissions become iText 2.1.7 permission bits.
 */
package com.qoppa.pdf.permissions;

import com.lowagie.text.pdf.PdfWriter;

/**
 * What a reader of an encrypted PDF may do: everything or nothing.
 */
public class PasswordPermissions {

	private int permissionFlags;

	public PasswordPermissions(boolean allowAll) {
		this.permissionFlags = allowAll ? PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_MODIFY_CONTENTS | PdfWriter.ALLOW_COPY
				| PdfWriter.ALLOW_MODIFY_ANNOTATIONS | PdfWriter.ALLOW_FILL_IN | PdfWriter.ALLOW_SCREENREADERS
				| PdfWriter.ALLOW_ASSEMBLY : 0;
	}

	/**
	 * The permissions as iText's PdfWriter.ALLOW_* bits.
	 */
	public int getPermissionFlags() {
		return permissionFlags;
	}

}
