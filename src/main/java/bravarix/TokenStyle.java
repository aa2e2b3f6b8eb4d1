/*
 * Defines a fixed set of token styles, each with a name and a byte index given in creation order.
 * This lets styles be stored as one byte per character and turned back into objects. The static
 * block creates the fourteen styles, ANNOTATION at index 0 through TYPE at 13. It then fills the
 * byIndex lookup from the registry, and fromIndex reads that lookup.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TokenStyle {
	private static final List registry = new ArrayList();
	private static final TokenStyle[] byIndex;
	public static final List all;
	public static final TokenStyle ANNOTATION;
	public static final TokenStyle ATTRIB_NAME;
	public static final TokenStyle ATTRIB_VALUE;
	public static final TokenStyle COMMENT;
	public static final TokenStyle PRAGMA;
	public static final TokenStyle INVALID;
	public static final TokenStyle KEYWORD;
	public static final TokenStyle LITERAL;
	public static final TokenStyle PLAIN_TEXT;
	public static final TokenStyle PUNCTUATION;
	public static final TokenStyle IDENTIFIER;
	public static final TokenStyle STRING;
	public static final TokenStyle TAG;
	public static final TokenStyle TYPE;
	/**
	 * Textual order matters: this initializer runs before the static block below, which creates
	 * the styles. Placed after that block, it would reset the counter to 0 once the styles already
	 * exist.
	 */
	private static byte nextIndex = 0;
	private final byte index;
	private final String name;

	static {
		// Wraps the live registry, so the view also shows the styles added just below; callers
		// cannot modify it.
		all = Collections.unmodifiableList(registry);
		ANNOTATION = new TokenStyle("annotation");
		ATTRIB_NAME = new TokenStyle("attrib-name");
		ATTRIB_VALUE = new TokenStyle("attrib-value");
		COMMENT = new TokenStyle("comment");
		PRAGMA = new TokenStyle("pragma");
		INVALID = new TokenStyle("invalid");
		KEYWORD = new TokenStyle("keyword");
		LITERAL = new TokenStyle("literal");
		PLAIN_TEXT = new TokenStyle("plain-text");
		PUNCTUATION = new TokenStyle("punctuation");
		IDENTIFIER = new TokenStyle("identifier");
		STRING = new TokenStyle("string");
		TAG = new TokenStyle("tag");
		TYPE = new TokenStyle("type");

		// Sized nextIndex + 1, which is 15 for fourteen styles, so the last slot stays null.
		byIndex = new TokenStyle[nextIndex + 1];

		for (int i = 0, n = registry.size(); i < n; i++) {
			TokenStyle t = (TokenStyle) registry.get(i);
			byIndex[t.index] = t;
		}
	}

	/**
	 * Looks the byte up directly; a negative byte or a value past the array throws
	 * ArrayIndexOutOfBoundsException, and 14 yields null.
	 */
	static TokenStyle fromIndex(byte index) {
		return byIndex[index];
	}

	private TokenStyle(String name) {
		// Each new style takes the next byte and joins the registry, which is why index order
		// equals declaration order in the static block.
		this.index = nextIndex++;
		this.name = name;
		registry.add(this);
	}

	@Override
	public String toString() {
		return this.name;
	}

	byte getIndex() {
		return this.index;
	}

	@NotNull
	public String getName() {
		String result = this.name;
		return result;
	}
}
