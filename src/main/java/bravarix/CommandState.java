/*
 * Fixed set of named states, each with an integer code from 0 to 2. The private constructor makes
 * the three constants the only instances, and getCode returns the number each was created with.
 */
package bravarix;

public final class CommandState extends ImageBase {
	public static final CommandState OK = new CommandState("ok", 0);
	public static final CommandState RUNNING_COMMAND = new CommandState("runningCommand", 1);
	public static final CommandState UNSAVED_CHANGES = new CommandState("unsavedChanges", 2);
	private final int code;

	private CommandState(String name, int ordinal) {
		super(name);
		this.code = ordinal;
	}

	public int getCode() {
		return this.code;
	}
}
