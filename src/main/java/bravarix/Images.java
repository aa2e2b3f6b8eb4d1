/*
 * Holds application-wide SWT images in static fields, loaded by name from "/images/bravarix/"
 * through the image loader returned by UiThread.getFonts. initialize must run before any getter
 * except getSplash; until it does, those getters return null. getSplash loads its image on its
 * first call instead. initialize also builds the perspective strip from the "files" image, using 1
 * and PerspectiveKind.getCount() as its dimensions, and Perspective later reads its sections by
 * kind index.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class Images
{
	private static Image back;
	private static Image forward;
	private static Image open;
	private static Image file;
	private static Image perspectiveBlameOrigin;
	private static Image perspectiveCompare;
	private static ImageStrip filesPerspective;
	private static Image outputSuccess;
	private static Image splash;

	public static void initialize ()
	{
		Rectangle blame;
		blame = BlameImages.getIcon ().getBounds ();
		Rectangle origin;
		origin = OriginImages.getIcon ().getBounds ();
		// The blame and origin icons must share both width and height, or these assertions fail.
		Assertions.areEqual (blame.width, origin.width);
		Assertions.areEqual (blame.height, origin.height);

		filesPerspective = new ImageStrip (
			1,
			PerspectiveKind.getCount (),
			loadImage ("files"));

		Images.outputSuccess = loadImage ("output-success");
		Images.back = loadImage ("back");
		Images.forward = loadImage ("forward");
		Images.open = loadImage ("open");
		Images.file = loadImage ("file");
		Images.perspectiveBlameOrigin = loadImage ("perspective-blame-origin");
		Images.perspectiveCompare = loadImage ("perspective-compare");
	}

	public static Image getBack ()
	{
		return back;
	}

	public static Image getForward ()
	{
		return forward;
	}

	public static Image getOpen ()
	{
		return open;
	}

	public static Image getPerspectiveBlameOrigin ()
	{
		return perspectiveBlameOrigin;
	}

	public static Image getPerspectiveCompare ()
	{
		return perspectiveCompare;
	}

	public static ImageStrip getFilesPerspective ()
	{
		return filesPerspective;
	}

	public static Image getOutputSuccess ()
	{
		return outputSuccess;
	}

	public static Image getSplash ()
	{
		if (splash == null)
			splash = loadImage ("splash");
		return splash;
	}

	private static Image loadImage (String name)
	{
		// The one-argument form always passes true for the system flag.
		return loadImage (name, true);
	}

	private static Image loadImage (String name, boolean system)
	{
		return UiThread.getFonts ().loadImage ("/images/bravarix/" + name, system);
	}
}
