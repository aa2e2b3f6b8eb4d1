/*
 * IOException whose message names the file format version passed in.
 */
package bravarix;

import java.io.IOException;

public class OldFormatException extends IOException {
	public OldFormatException(int version) {
		super("Old file format '" + version + "'");
	}
}
