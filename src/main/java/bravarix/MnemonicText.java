/*
 * Converts between label strings that mark a mnemonic with a single ampersand, double any literal
 * ampersand, and may append a tab-separated description, and separate text, mnemonic and
 * description fields. parse splits a marked string into these fields. toDisplayString rebuilds a
 * marked string, placing the marker at the stored index or, failing that, at the first matching
 * character.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class MnemonicText {
	/**
	 * Passing -1 means no mnemonic marker is added; each ampersand is only doubled, so "R&D"
	 * becomes "R&&D".
	 */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		appendEscaped(s, -1, sb);
		return sb.toString();
	}


	private String text = "";
	private String description = "";
	private char mnemonic;
	/**
	 * A value of -1 means no position is known, so toDisplayString searches the text for the
	 * mnemonic.
	 */
	private int mnemonicIndex = -1;


	@NotNull
	public String getText() {
		return text;
	}

	public void setText(@NotNull String text) {
		this.text = text;
	}

	public void setDescription(@NotNull String description) {
		this.description = description;
	}

	public char getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(char mnemonic) {
		this.mnemonic = mnemonic;
	}

	/**
	 * Mnemonic index is preferred source for mnemonic if mnemonic character matches.
	 * Otherwise, first occurrence of character that matches mnemonic is used.
	 */
	public void setMnemonicIndex(int mnemonicIndex) {
		this.mnemonicIndex = mnemonicIndex;
	}

	public String toDisplayString() {
		int displayMnemonicIndex = -1;
		if (mnemonic != 0) {
			char mnemonicUpper = Character.toUpperCase(mnemonic);
			// The comparison ignores case, so mnemonic 'a' matches 'A' at the stored index.
			if (mnemonicIndex >= 0 && mnemonicIndex < text.length() && mnemonicUpper == Character.toUpperCase(text.charAt(mnemonicIndex)))
				displayMnemonicIndex = mnemonicIndex;
			else {
				// If no character matches, the index stays -1 and the output carries no mnemonic
				// marker.
				for (int i = 0; i < text.length(); ++i) {
					if (Character.toUpperCase(text.charAt(i)) == mnemonicUpper) {
						displayMnemonicIndex = i;
						break;
					}
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		appendEscaped(text, displayMnemonicIndex, sb);
		if (description.length() > 0) {
			sb.append('\t');
			sb.append(description);
		}
		return sb.toString();
	}

	/**
	 * For example, "Save &As\tCtrl+S" yields description "Ctrl+S", text "Save As", mnemonic 'A'
	 * and index 5. "R&&D" yields "R&D" with no mnemonic. A trailing single ampersand is dropped,
	 * and if several characters are marked, the last one wins.
	 */
	public void parse(@NotNull String text) {
		int tabIndex = text.indexOf('\t');
		if (tabIndex >= 0) {
			description = text.substring(tabIndex + 1);
			text = text.substring(0, tabIndex);
		}
		else
			description = "";

		mnemonic = 0;
		mnemonicIndex = -1;

		StringBuilder sb = new StringBuilder(text.length());
		boolean ampersand = false;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '&') {
				// A first ampersand is held back. A second one in a row falls through and is
				// appended as a literal.
				if (!ampersand) {
					ampersand = true;
					continue;
				}
			}
			else if (ampersand) {
				mnemonic = c;
				// The index counts positions in the stripped text, not in the input.
				mnemonicIndex = sb.length();
			}
			ampersand = false;
			sb.append(c);
		}

		this.text = sb.toString();
	}

	/**
	 * Each ampersand is doubled, and one extra ampersand is placed before the character at
	 * mnemonicIndex.
	 */
	private static void appendEscaped(String text, int mnemonicIndex, StringBuilder sb) {
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '&')
				sb.append('&');
			if (i == mnemonicIndex)
				sb.append('&');
			sb.append(c);
		}
	}
}
