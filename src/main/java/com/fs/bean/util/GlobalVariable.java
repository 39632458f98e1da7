package com.fs.bean.util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The settings of global_config.xml, in the working directory or the file named by the system
 * property global.config. Each top-level element is a setting; each &lt;section name="X"&gt;
 * holds a database section's driver, url, user and password. The file is read again when its path
 * or modification time changes.
 */
public class GlobalVariable {
	private static String loadedPath;
	private static long loadedTime;
	private static Map<String, String> variables = new HashMap<String, String>();
	private static Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	/**
	 * The setting's text, or null when it is absent or empty.
	 */
	public static synchronized Object getVariable(String name) {
		// load swaps the static maps, so every read goes through the class lock.
		load();
		String value = variables.get(name);
		// Empty text reads as absent.
		return value == null || value.length() == 0 ? null : value;
	}

	/**
	 * The section's entries (driver, url, user, password) by name, or null when there is no such
	 * section.
	 */
	public static synchronized Map<String, String> getSection(String name) {
		load();
		return sections.get(name);
	}

	private static void load() {
		// The path is resolved on every call, so a change to global.config takes effect on the
		// next read.
		File file = new File(System.getProperty("global.config", "global_config.xml")).getAbsoluteFile();
		// A missing file has modification time 0. It loads once as empty settings, and is read as
		// soon as it appears and gets a new time.
		if (file.getPath().equals(loadedPath) && file.lastModified() == loadedTime) {
			return;
		}
		Map<String, String> vars = new HashMap<String, String>();
		Map<String, Map<String, String>> sects = new HashMap<String, Map<String, String>>();
		// With no file, all settings and sections are empty and no error is raised.
		if (file.isFile()) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
				for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeType() != Node.ELEMENT_NODE) continue;
					Element element = (Element) node;
					if ("section".equals(element.getTagName())) {
						Map<String, String> entries = new LinkedHashMap<String, String>();
						for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								// When a child name repeats, the last one wins.
								entries.put(child.getNodeName(), child.getTextContent().trim());
							}
						}
						// A section without a name attribute is stored under "". A repeated name
						// replaces the earlier section.
						sects.put(element.getAttribute("name"), entries);
					} else {
						// The text includes that of nested elements.
						vars.put(element.getTagName(), element.getTextContent().trim());
					}
				}
			} catch (Exception ex) {
				throw new IllegalStateException("cannot read " + file + " : " + ex.getMessage(), ex);
			}
		}
		// The maps are swapped only after a full parse, so a failed read keeps the old settings
		// and the next call tries again.
		variables = vars;
		sections = sects;
		loadedPath = file.getPath();
		loadedTime = file.lastModified();
	}

}
