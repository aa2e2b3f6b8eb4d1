/*
 * Defines four perspectives, each holding the section of the files-perspective strip that Images
 * returns for 0 and its PerspectiveKind index. The constants read the strip during class
 * initialization, so Images.initialize must have run before this class is first used.
 */
package bravarix;

public final class Perspective
{
	public static final Perspective ORIGIN = new Perspective (PerspectiveKind.ORIGIN_PERSPECTIVE);
	public static final Perspective BLAME = new Perspective (PerspectiveKind.BLAME_PERSPECTIVE);
	public static final Perspective COMPARE = new Perspective (PerspectiveKind.COMPARE_PERSPECTIVE);
	public static final Perspective HISTORY = new Perspective (PerspectiveKind.HISTORY_PERSPECTIVE);

	private final ImageSection view;

	private Perspective (int perspective)
	{
		this.view = Images.getFilesPerspective ().getSection (0, perspective);
	}

	public ImageSection getView ()
	{
		return this.view;
	}
}
