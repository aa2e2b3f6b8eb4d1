/*
 * Turns an XML settings file into a tree of nodes. open checks that the file exists, and read
 * parses it with secure processing on, converting the root element recursively. obj, ref and
 * collection become nodes that collect their element children, while value becomes a leaf that
 * holds its text. Any other tag aborts the whole read with ParseException2, and so do I/O and XML
 * errors.
 */
package bravarix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the old XML settings files: elements {@code obj} (attribute {@code id}), {@code collection},
 * {@code ref} (attribute {@code target}) and {@code value} (text content), each with {@code name} and {@code type}.
 */
public final class SettingsParser {
	private final Path path;

	private SettingsParser(Path path) {
		this.path = path;
	}

	@NotNull
	public static SettingsParser open(@NotNull Path path) throws FileNotFoundException {
		// A missing file raises FileNotFoundException here, while read reports unreadable or
		// malformed content as ParseException2.
		if (!Files.isRegularFile(path))
			throw new FileNotFoundException(path.toString());
		return new SettingsParser(path);
	}

	@NotNull
	public DataNode3 read() throws ParseException2 {
		try (InputStream in = Files.newInputStream(path)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return toNode(factory.newDocumentBuilder().parse(in).getDocumentElement());
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new ParseException2("Failed to parse " + path, e);
		}
	}

	private static ChildNode toNode(Element element) throws ParseException2 {
		String tag = element.getTagName();
		String name = element.getAttribute("name");
		String type = element.getAttribute("type");
		ChildNode node;
		switch (tag) {
		case "obj":
			// Only id is checked with hasAttribute, so an obj without an id gets null.
			node = new ObjectNode(name, type, element.hasAttribute("id") ? element.getAttribute("id") : null);
			break;
		case "ref":
			node = new RefNode2(name, type, element.getAttribute("target"));
			break;
		case "value":
			// Returns at once, so child elements of a value are not converted, though their text
			// is part of getTextContent.
			return new LeafNode(tag, name, type, element.getTextContent());
		case "collection":
			node = new ChildNode(tag, name, type);
			break;
		default:
			throw new ParseException2("Unexpected element " + tag);
		}
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text, comment and other non-element nodes between the children are skipped.
			if (child instanceof Element)
				node.getChildren().add(toNode((Element) child));
		}
		return node;
	}
}
