package com.fs.dom;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads an XML document into a map of the root's children by tag:
 * <ul>
 * <li>a leaf element (no child elements) gives its text;</li>
 * <li>an element with child elements gives a List of Maps, one Map per occurrence, even when it
 * occurs once, so a report tag such as "row" always finds a list;</li>
 * <li>a leaf element that occurs more than once also gives a List of Maps, each {tag=text};</li>
 * <li>an element's attributes are entries of its Map too (a child of the same name wins).</li>
 * </ul>
 * The root is level 0 and its children level 1; an element with child elements is opened into a
 * Map only down to level {@code depth}; deeper, it is taken as a leaf (all its text).
 * <p>
 * {@code <root><title>T</title><row><a>1</a></row><row><a>2</a></row></root>} gives
 * {title=T, row=[{a=1}, {a=2}]}.
 */
public class XMLExtractor {

	private int depth = 3;
	private int converter = 0;
	private String encoding = null;
	/**
	 * Starts empty, so the getter never returns null. A failed read keeps the previous map, since
	 * the map is replaced only after parsing succeeds.
	 */
	private Map<String, Object> rootAttributes = new LinkedHashMap<String, Object>();

	public XMLExtractor(int depth) {
		super();
		this.depth = depth;
	}

	/**
	 * Reads the document and closes the stream. With an encoding set the bytes are read in that
	 * encoding whatever the document declares; without one, as the document declares.
	 */
	public Map<String, Object> loadXML(InputStream input) throws Exception {
		try {
			InputSource source = encoding == null ? new InputSource(input) : new InputSource(new InputStreamReader(input, encoding));
			// The root is read at level 0: its attributes become entries, and a root without child
			// elements gives {rootTag=text}.
			rootAttributes = toMap(parse(source), 0);
			return rootAttributes;
		}
		finally {
			input.close();
		}
	}

	/**
	 * Reads the document from the XML text itself (not a file name).
	 */
	public Map<String, Object> loadXML(String xml) throws Exception {
		rootAttributes = toMap(parse(new InputSource(new StringReader(xml))), 0);
		return rootAttributes;
	}

	/**
	 * The map of the last document read; empty before any.
	 */
	public Map<String, Object> getRootAttributes() {
		return rootAttributes;
	}

	/**
	 * 0 (the default) keeps each text as it is; any other value trims its surrounding blanks.
	 */
	public void setConverter(int converter) {
		this.converter = converter;
	}

	/**
	 * The encoding used to read a stream; null: the document's own.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * The document's root element; no DTD or external entity is loaded.
	 */
	Element parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Secure processing limits entity expansion, and no external DTD is fetched. The factory
		// is not namespace-aware, so tags keep their prefixes as written, e.g. "ns:row".
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(source).getDocumentElement();
	}

	/**
	 * The Map of an element at the given level: its attributes and children as the class comment
	 * says; a leaf, or an element below the depth, gives {tag=text} with its attributes.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> toMap(Element element, int level) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			// Attributes go in first, so a child of the same name, or the element's own tag,
			// replaces them.
			map.put(attrs.item(i).getNodeName(), convert(attrs.item(i).getNodeValue()));
		}
		// Past the depth, all text below is joined: <a><b>1</b><c>2</c></a> gives {a=12}.
		if (!hasChildElements(element) || level > depth) {
			map.put(element.getNodeName(), convert(element.getTextContent()));
			return map;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element))
				continue;
			Element child = (Element)node;
			String tag = child.getNodeName();
			// With depth 1, <root><row><a><b>1</b></a></row></root> gives {row=[{a=1}]}: row is
			// opened at level 1, but a is not opened at level 2.
			boolean opened = hasChildElements(child) && level + 1 <= depth;
			if (opened || countChildren(element, tag) > 1) {
				Object list = map.get(tag);
				// An attribute of the same name that holds a String is replaced by the list here.
				if (!(list instanceof List)) {
					list = new ArrayList<Object>();
					map.put(tag, list);
				}
				((List<Object>)list).add(toMap(child, level + 1));
			} else {
				// A single leaf child keeps only its text; its attributes are not read.
				map.put(tag, convert(child.getTextContent()));
			}
		}
		return map;
	}

	private String convert(String text) {
		// Trimming only takes off the ends; blanks inside the text stay.
		if (text == null || converter == 0)
			return text;
		return text.trim();
	}

	private static boolean hasChildElements(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element)
				return true;
		}
		return false;
	}

	private static int countChildren(Element element, String tag) {
		int count = 0;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(node.getNodeName()))
				count++;
		}
		return count;
	}
}
