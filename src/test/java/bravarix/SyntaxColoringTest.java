/*
 * Checks which language SyntaxSettings picks for a file name, and which token styles
 * LineHighlights gives its text. Each highlighted line is turned into a string with one letter per
 * character. The colour callback puts each style's index in TokenStyle.all into the red component,
 * so every colour read back maps straight to its style. assertStyles then compares that letter
 * string with the expected style of each needle.
 */
package bravarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;

class SyntaxColoringTest {

	/**
	 * Splits with limit -1 so trailing empty lines are kept; for example "a\n" gives two lines,
	 * "a" and "".
	 */
	private static final class Lines implements LineSource {
		private final String[] lines;

		Lines(String text) {
			this.lines = text.split("\n", -1);
		}

		@Override
		public int getLineCount() {
			return lines.length;
		}

		@Override
		public String getLine(int index) {
			return lines[index];
		}
	}

	/** The text with each character replaced by the first letter of its style ('-' for whitespace). */
	private static String colour(SyntaxSettings settings, String fileName, String text) {
		Lines lines = new Lines(text);
		LineHighlights highlights = new LineHighlights(settings.getSyntax(fileName));
		highlights.reparse(lines);
		List<TokenStyle> styles = TokenStyle.all;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < lines.getLineCount(); i++) {
			String line = lines.getLine(i);
			// The red component carries the style's index, so the index must stay within the
			// 0..255 that an SWT Color accepts.
			Color[] colors = highlights.getLineColors(i, line.length(), style -> new Color(styles.indexOf(style), 0, 0));
			for (int k = 0; k < line.length(); k++) {
				TokenStyle style = styles.get(colors[k].getRed());
				// Whitespace becomes '-', INVALID becomes '!', and any other style becomes the
				// first letter of its name; for example "int # x" in a Java file gives "ttt-!-i".
				result.append(Character.isWhitespace(line.charAt(k)) ? '-' : style == TokenStyle.INVALID ? '!' : style.getName().charAt(0));
			}
			result.append('\n');
		}
		return result.toString();
	}

	/**
	 * Uses the first occurrence of the needle. Offsets in the text and in the coloured string line
	 * up, because each character yields one letter and each line ends in '\n' in both.
	 */
	private static String styleOf(String coloured, String text, String needle) {
		int at = text.indexOf(needle);
		return coloured.substring(at, at + needle.length());
	}

	private static SyntaxSettings settings() {
		SyntaxSettings settings = new SyntaxSettings(ConfigSection.createRoot());
		settings.reload();
		return settings;
	}

	private static void assertStyles(String fileName, String text, String... needleAndStyle) {
		String coloured = colour(settings(), fileName, text);
		// Any '!' anywhere in the text fails the test, before the needles are even checked.
		assertTrue(coloured.indexOf('!') < 0, "drawn as invalid:\n" + text + "\n" + coloured);
		for (int i = 0; i < needleAndStyle.length; i += 2) {
			String needle = needleAndStyle[i];
			char style = needleAndStyle[i + 1].charAt(0);
			// Expects the style letter repeated once per non-whitespace character of the needle,
			// with '-' dropped from the coloured part; for example "// note" must give "cccccc",
			// six letters for its six non-blank characters.
			assertEquals(String.valueOf(style).repeat(needle.replaceAll("\\s", "").length()),
					styleOf(coloured, text, needle).replace("-", ""), needle + " in " + fileName);
		}
	}

	@Test
	void javaKeywordsStringsAndComments() {
		assertStyles("src/A.java", "/* doc */\n@Deprecated public class A {\n\tint n = 0x1F; // note\n\tString s = \"text\";\n}",
				"/* doc */", "comment", "@Deprecated", "annotation", "class", "keyword", "int", "type", "0x1F", "literal",
				"// note", "comment", "\"text\"", "string");
	}

	@Test
	void pythonKeywordsStringsAndComments() {
		assertStyles("tool.py", "#!/usr/bin/env python\ndef f(x):  # comment\n    return 'a' if x else None\n",
				"#!/usr/bin/env python", "pragma", "def", "keyword", "# comment", "comment", "'a'", "string", "None", "literal");
	}

	@Test
	void xmlTagsAttributesAndComments() {
		assertStyles("pom.xml", "<?xml version=\"1.0\"?>\n<!-- c -->\n<a href='x'>t &amp; u</a>",
				"<!-- c -->", "comment", "<?xml version=\"1.0\"?>", "tag", "href", "attrib-name", "'x'", "attrib-value", "&amp;", "literal");
	}

	@Test
	void htmlColoursItsScriptBlockAsCode() {
		assertStyles("index.html", "<p class=\"x\">Hi</p>\n<script>\nvar s = \"q\"; // c\nif (s < 2) {}\n</script>\n<b>bold</b>",
				"class", "attrib-name", "var", "keyword", "\"q\"", "string", "// c", "comment", "if", "keyword", "bold", "plain-text");
	}

	@Test
	void shellScriptStringsVariablesAndComments() {
		assertStyles("run.sh", "#!/bin/sh\n# comment\nif [ -n \"$X\" ]; then echo 'a' ${Y:-b}; fi\ncat <<EOF\n$X text\nEOF\n",
				"# comment", "comment", "if", "keyword", "'a'", "string", "$X", "a", "${Y", "a", "$X text", "string");
	}

	@Test
	void strayCharacterStaysInvalid() {
		// A '#' in Java code is drawn as invalid ('!'), while the words on both sides keep their
		// styles.
		assertEquals("ttt-!-i\n", colour(settings(), "A.java", "int # x"));
	}

	@Test
	void unknownExtensionIsPlain() {
		SyntaxSettings settings = settings();
		assertSame(FileTypeMatcher.NONE, settings.getSyntax("notes.unknownext"));
		// With no matching syntax, every non-blank character, keywords and strings alike, comes
		// out as 'p'.
		assertEquals("pp-p-ppp\n", colour(settings, "notes.unknownext", "if x \"y\""));
	}

	@Test
	void userPatternMapsJsxToJavaScript() {
		Preferences root = ConfigSection.createRoot();
		// A user entry holds a language name and a comma-separated list of glob patterns; here
		// *.jsx and *.mjs both map to JavaScript/TypeScript.
		Preferences part = root.requireValue("entries").createPart();
		part.put("language", "JavaScript/TypeScript");
		part.put("pattern", "*.jsx, *.mjs");
		SyntaxSettings settings = new SyntaxSettings(root);
		settings.reload();

		assertEquals("JavaScript/TypeScript", settings.getSyntax("web/App.jsx").getName());
		String text = "const a = 'b'; // c";
		// The first 13 letters cover "const a = 'b';": five 'k' for const, 'i' for a, 'p' for =
		// and three 's' for 'b'.
		assertEquals("kkkkk-i-p-sss", colour(settings, "App.jsx", text).substring(0, 13));
		// A user entry does not hide the built-in mappings, and the match ignores the case of the
		// extension.
		assertEquals("Java", settings.getSyntax("App.JAVA").getName());
	}
}
