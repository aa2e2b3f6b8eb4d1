/*
 * Callback that receives each finished subtree log entry and may abort by throwing
 * CommandException.
 */
package bravarix;

public interface LogEntryHandler {
		
		void handleLogEntry(RenameGroup entry) throws CommandException;
	}
