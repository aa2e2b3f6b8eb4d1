package bravarix;

/**
 * The spacing after a row or column of a TableGridLayout; callers pass none.
 */
public final class Gap {
	private Gap() {
	}
}
