package com.fs.dev.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * toHex only encodes: the hex decodes back to the same UTF-8 text.
 */
public class StringEncrypter {

	/**
	 * Lower-case hex digits of the text's UTF-8 bytes, two a byte: "A1" gives "4131", a Thai
	 * character three bytes (six digits). A null text gives null.
	 */
	public static String toHex(String text) {
		if ( text == null )
			return null;
		return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
	}
}
