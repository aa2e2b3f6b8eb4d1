/*
 * Parses the stream into a DOM and wraps its root element as an UpdateDocument. Secure processing
 * is turned on and DOCTYPE declarations are refused, so the input cannot pull in external
 * entities.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

/**
 * Reads the update server's XML document.
 */
final class XmlReader {
  private final InputStream in;

  XmlReader(@NotNull InputStream in) {
    this.in = in;
  }

  @NotNull
  UpdateDocument read() throws IOException, ParseException2 {
    try {
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // This Xerces feature makes any document that contains a DOCTYPE fail to parse.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return new UpdateDocument(new ParsedNode(factory.newDocumentBuilder().parse(in).getDocumentElement()));
    } catch (SAXException | ParserConfigurationException e) {
      // Parser and configuration errors become ParseException2, while an IOException from reading
      // passes through unchanged.
      throw new ParseException2(e.getMessage(), e);
    }
  }
}
