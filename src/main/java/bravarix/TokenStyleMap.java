/*
 * Holds one style byte per character for a block of lines, together with the joined text as an
 * ANTLR char stream. ANTLR token positions, which are code-point offsets into the joined text, can
 * then be mapped back to a line and a char position. Every byte starts as INVALID. clearStyles
 * resets them to PLAIN_TEXT, and setStyle writes a token's inclusive range.
 */
package bravarix;

import java.util.Arrays;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.Token;
import org.jetbrains.annotations.NotNull;

final class TokenStyleMap {
	private final byte[][] styles;
	private final String[] multiCharLines;
	private final int[] lineOffsets;
	private final CharStream charStream;

	public TokenStyleMap(@NotNull LineSource source, boolean addTerminators) {
		int lineCount = source.getLineCount();
		StringBuilder builder = new StringBuilder();
		this.styles = new byte[lineCount][];
		this.multiCharLines = new String[lineCount];
		this.lineOffsets = new int[lineCount];
		int offset = 0;

		for (int i = 0; i < lineCount; ++i) {
			String line = source.getLine(i);
			// With addTerminators, every line except the last gets a newline, so the lexer sees
			// line breaks and each newline has a style slot of its own.
			if (i < lineCount - 1 && addTerminators) {
				line = line + "\n";
			}

			int length = line.length();
			byte[] lineStyles = new byte[length];
			Arrays.fill(lineStyles, TokenStyle.INVALID.getIndex());
			this.styles[i] = lineStyles;
			builder.append(line);
			this.lineOffsets[i] = offset;

			// offsets are counted in code points, as the lexer's char stream does
			int charCount = line.codePointCount(0, length);
			offset += charCount;
			// Only lines holding surrogate pairs have fewer code points than chars, and only those
			// are kept for toCharOffset. For example, one emoji followed by "a" has length 3 but 2
			// code points.
			if (charCount != length) {
				Assertions.check(length > charCount);
				this.multiCharLines[i] = line;
			}
		}

		this.charStream = CharStreams.fromString(builder.toString());
	}

	byte[][] getStyles() {
		return this.styles;
	}

	CharStream getCharStream() {
		return this.charStream;
	}

	public void clearStyles() {
		byte[][] allStyles = this.styles;
		int lineCount = allStyles.length;

		for (int i = 0; i < lineCount; ++i) {
			byte[] line = allStyles[i];
			Arrays.fill(line, TokenStyle.PLAIN_TEXT.getIndex());
		}

	}

	public void setStyle(Token token, TokenStyle style) {
		this.setStyleRange(token.getStartIndex(), token.getStopIndex(), style);
	}

	void setStyleRange(int start, int end, TokenStyle style) {
		int startLine = this.findLine(start);
		int startOffset = this.toCharOffset(start, startLine);
		int endLine = this.findLine(end);
		int endOffset = this.toCharOffset(end, endLine);

		// Writes from the start position to the end position inclusive, character by character,
		// and writes INVALID when style is null. At the end of a line it moves to the next line;
		// the inner loop also skips empty lines, whose arrays have length 0. The walk stops once
		// it passes endOffset on the end line or goes past endLine.
		while (startLine < endLine || startOffset <= endOffset) {
			this.styles[startLine][startOffset] = style != null ?
					style.getIndex() : TokenStyle.INVALID.getIndex();
			++startOffset;

			while (startOffset >= this.styles[startLine].length) {
				++startLine;
				startOffset = 0;
				if (startLine > endLine) {
					return;
				}
			}
		}

	}

	/**
	 * A binary search for the last line whose start offset is at most index. With offsets {0, 5,
	 * 9} and index 7: mid 1 (5 <= 7, low 1), then mid 2 (9 > 7, high 2). Then mid equals low, so
	 * the loop breaks and the method returns 1.
	 */
	private int findLine(int index) {
		int low = 0;
		int high = this.lineOffsets.length;

		while (low < high) {
			int mid = (low + high) / 2;
			if (mid == low) {
				break;
			}

			if (this.lineOffsets[mid] > index) {
				high = mid;
			} else {
				low = mid;
			}
		}

		return low;
	}

	private int toCharOffset(int charIndex, int lineIndex) {
		// Makes the index relative to the line start in code points; only lines with surrogate
		// pairs need the conversion to a char offset.
		charIndex -= this.lineOffsets[lineIndex];
		String multiCharLine = this.multiCharLines[lineIndex];
		if (multiCharLine == null) {
			return charIndex;
		} else {
			return multiCharLine.offsetByCodePoints(0, charIndex);
		}
	}
}
