/*
 * IOException that write raises when the file changed on disk since it was last stamped.
 */
package bravarix;

import java.io.IOException;

public class NodeCacheConflictException extends IOException {
	public NodeCacheConflictException(String msg) {
		super(msg);
	}
}
