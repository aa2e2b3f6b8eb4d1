/*
 * Reads the whole stream into memory, then splits it at each delimiter byte into a LineList,
 * without the delimiter bytes themselves.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a stream into lines, ended by any of the given delimiter bytes.
 */
final class LineReader {

    private LineReader() {
    }

    static LineList read(InputStream stream, byte[] delimiters) throws IOException {
        byte[] raw = stream.readAllBytes();
        LineList lines = new LineList();
        int start = 0;
        for (int i = 0; i < raw.length; i++) {
            if (isDelimiter(raw[i], delimiters)) {
                // Adjacent delimiters give an empty line: with the delimiters "\r\n", the text
                // "a\r\nb" gives the lines "a", "" and "b".
                lines.add(Arrays.copyOfRange(raw, start, i));
                start = i + 1;
            }
        }
        // A trailing delimiter adds no empty last line, and an empty stream gives no lines.
        if (start < raw.length) {
            lines.add(Arrays.copyOfRange(raw, start, raw.length));
        }
        return lines;
    }

    private static boolean isDelimiter(byte b, byte[] delimiters) {
        for (byte delimiter : delimiters) {
            if (b == delimiter) {
                return true;
            }
        }
        return false;
    }
}
