package com.fs.dom;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document as records: one Map per child element of the root, tag to text, e.g.
 * {@code <root><row><orderno>1</orderno></row></root>} gives [{orderno=1}]. Inside a record the
 * rules and the depth are XMLExtractor's, the records being level 1 (depth 1: their children are
 * all read as text).
 */
public class DOMExtractor {

	private int depth = 1;

	public DOMExtractor(int depth) {
		super();
		this.depth = depth;
	}

	/**
	 * Reads the document (as it declares its encoding) and closes the stream.
	 */
	public Vector<Map<String, Object>> loadXML(InputStream input) throws Exception {
		try {
			return extract(new InputSource(input));
		}
		finally {
			// Closed even when parsing throws.
			input.close();
		}
	}

	/**
	 * Reads the document from the XML text itself (not a file name).
	 */
	public Vector<Map<String, Object>> loadXML(String xml) throws Exception {
		// The text is read as characters, so an encoding it declares is not applied.
		return extract(new InputSource(new StringReader(xml)));
	}

	private Vector<Map<String, Object>> extract(InputSource source) throws Exception {
		XMLExtractor extractor = new XMLExtractor(depth);
		Element root = extractor.parse(source);
		Vector<Map<String, Object>> result = new Vector<Map<String, Object>>();
		// Only element children become records; text, comments and the root's attributes are left
		// out.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				result.add(extractor.toMap((Element)node, 1));
		}
		return result;
	}
}
