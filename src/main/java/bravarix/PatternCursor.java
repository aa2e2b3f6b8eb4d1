/*
 * Reads a pattern one character at a time, decoding backslash escapes, and produces the matching
 * escapes for literal text. next advances past one character or escape sequence and sets
 * getCurrent and isEscaped. readInt then reads the digits that follow without going through next.
 * KeyPattern.parse drives the cursor and treats escaped characters as plain text.
 */
package bravarix;

import java.io.IOException;

class PatternCursor {
    public static PatternCursor create(String pattern) {
        return new PatternCursor(pattern);
    }

    static String escape(String literal, boolean force) {
        StringBuilder builder = new StringBuilder(literal.length() * 2);
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            boolean isAnyChar = "\\$*()[]{}|%".indexOf(c) >= 0 || (force && c == '"');
            if (isAnyChar) {
                builder.append("\\");
                builder.append(c);
            } else {
                if (c >= ' ' && c <= 127) {
                    builder.append(c);
                } else if (c == '\n') {
                    builder.append("\\n");
                } else if (c == '\r') {
                    builder.append("\\r");
                } else if (c == '\t') {
                    builder.append("\\t");
                } else if (c == '\f') {
                    builder.append("\\f");
                } else {
                    builder.append("\\u");
                    StringUtil.appendHexCase(c, 4, false, builder);
                }
            }
        }
        return builder.toString();
    }


    private final String text;
    private int position;
    private char current;
    private boolean escaped;

    private PatternCursor(String text) {
        this.text = text;
    }

    public char getCurrent() {
        return current;
    }

    public boolean isEscaped() {
        return escaped;
    }

    public boolean next() throws IOException {
        if (position >= text.length()) {
            return false;
        }
        current = text.charAt(position);
        position++;

        // Set from the raw character, so a decoded escape still reports true, even when it decodes
        // to a plain letter.
        escaped = current == '\\';

        if (!escaped) {
            return true;
        }

        if (position >= text.length()) {
            // A trailing backslash stands for itself.
            return true;
        }
        char escapedChar = text.charAt(position);
        position++;

        if (escapedChar == 'u') {
            // With fewer than four characters left, current stays a backslash and position moves
            // past the end, so the next call returns false.
            if (position <= text.length() - 4) {
                try {
                    current = (char) Integer.parseInt(text.substring(position, position + 4), 16);
                } catch (NumberFormatException nfe) {
                    throw new IOException(nfe);
                }
            }

            position += 4;
        } else if (escapedChar == 't') {
            current = '\t';
        } else if (escapedChar == 'r') {
            current = '\r';
        } else if (escapedChar == 'n') {
            current = '\n';
        } else if (escapedChar == 'f') {
            current = '\f';
        } else {
            current = escapedChar;
        }
        return true;
    }

    /**
     * Starts at the current position, so after '$' in "$12x" it reads 12 and leaves the cursor on
     * 'x'. No digits throws IOException, and too many digits for an int make Integer.parseInt
     * throw NumberFormatException.
     */
    public int readInt() throws IOException {
        StringBuilder builder = new StringBuilder();
        while (position < text.length()) {
            char c = text.charAt(position);

            if (Character.isDigit(c)) {
                builder.append(c);
                position++;
            } else {
                break;
            }
        }
        if (builder.length() == 0) {
            throw new IOException("Invalid int starting at '" + text + "'");
        }
        return Integer.parseInt(builder.toString());
    }
}
