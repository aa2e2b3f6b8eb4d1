package bravarix;

import org.eclipse.swt.graphics.Image;

/**
 * Contains the image resources of the compare view.
 */
public final class CompareImages {
  private static Image NEXT_IMAGE;
  private static Image PREVIOUS_IMAGE;
  private static Image TAKE_LEFT_IMAGE;
  private static Image TAKE_LEFT_RIGHT_IMAGE;
  private static Image TAKE_RIGHT_IMAGE;
  private static Image TAKE_RIGHT_LEFT_IMAGE;

  /**
   * Initializes the used images.
   */
  public static void initImages() {
    Assertions.assertTrue(NEXT_IMAGE == null);

    NEXT_IMAGE = loadImage("diff-next");
    PREVIOUS_IMAGE = loadImage("diff-previous");
    TAKE_LEFT_IMAGE = loadImage("take-left");
    TAKE_LEFT_RIGHT_IMAGE = loadImage("take-left-right");
    TAKE_RIGHT_IMAGE = loadImage("take-right");
    TAKE_RIGHT_LEFT_IMAGE = loadImage("take-right-left");
  }

  /**
   * Loads the image using the given name.
   *
   * @param  relativeName filename to load
   * @return              loaded image
   */
  private static Image loadImage(String relativeName) {
    return UiThread.getFonts().getImage("/images/compare/" + relativeName);
  }

}
