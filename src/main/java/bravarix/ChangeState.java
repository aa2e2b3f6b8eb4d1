package bravarix;

/**
 * Whether an action's labels are translated, and whether as fixed texts.
 */
public enum ChangeState {
	off, on, changing
}
