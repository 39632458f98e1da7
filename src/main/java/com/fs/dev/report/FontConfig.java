package com.fs.dev.report;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Font files by font family, from fontconfig.properties beside this class on the classpath (its
 * comments tell the keys and values). A fontconfig.properties earlier on the classpath replaces the
 * shipped one.
 */
public class FontConfig {

	private static Map<String, String> fonts = null;

	/**
	 * The font file of the key (a family with its blanks removed, plus _BOLD, _ITALIC, ...; case
	 * ignored): the first of its ';'-separated files that exists. Null when the key is absent or
	 * none of its files exists, so the caller can fall back to another key.
	 */
	public static String getString(String key) {
		if ( key == null )
			return null;
		// Keys are upper-cased both in load and here, which makes lookup ignore case.
		String value = load().get(key.toUpperCase(Locale.ROOT));
		if ( value == null )
			return null;
		for ( String name : value.split(";") ) {
			name = name.trim();
			// a font of a collection is named "file.ttc,index"
			String filename = name.replaceFirst(",\\d+$", "");
			// Relative paths resolve against the working directory. Blank entries, as in
			// "a.ttf;;b.ttf", are skipped.
			if ( filename.length() > 0 && new File(filename).isFile() )
				return name;
		}
		return null;
	}

	private static synchronized Map<String, String> load() {
		// Loaded only once. A read failure leaves an empty map that is not retried, so every key
		// gives null.
		if ( fonts == null ) {
			Map<String, String> map = new HashMap<String, String>();
			try ( InputStream in = FontConfig.class.getResourceAsStream("fontconfig.properties") ) {
				if ( in != null ) {
					Properties props = new Properties();
					props.load(in);
					for ( String name : props.stringPropertyNames() )
						map.put(name.toUpperCase(Locale.ROOT), props.getProperty(name));
				}
			}
			catch ( Exception ex ) {
				ex.printStackTrace();
			}
			fonts = map;
		}
		return fonts;
	}
}
