/*
 * Loads the eight three-way merge images once into static fields. Each is fetched by name under
 * "/images/threewaymerge/" from the registry returned by UiThread.getFonts(). loadImages must run
 * before the images are used and may run only once.
 */
package bravarix;

import org.eclipse.swt.graphics.Image;

public final class ThreeWayMergeImages {
    private static Image previousImage;
    private static Image nextImage;
    private static Image solverImage;
    private static Image solverBaseImage;
    private static Image mergeAllImage;
    private static Image mergeLeftRightAboveImage;
    private static Image mergeLeftImage;
    private static Image mergeRightImage;

    public static void loadImages() {
        // Checks that mergeAllImage is still null, so a second call fails the assertion instead of
        // loading again. That field is assigned fifth, so a call that fails before reaching it
        // leaves the check passable.
        Assertions.check(mergeAllImage == null);
        nextImage = loadImage("conflict-next");
        previousImage = loadImage("conflict-previous");
        solverImage = loadImage("conflict-solver");
        solverBaseImage = loadImage("conflict-solver-base");
        mergeAllImage = loadImage("mergelayout-all");
        mergeLeftRightAboveImage = loadImage("mergelayout-left-right-above-merge");
        mergeLeftImage = loadImage("mergelayout-left-merge");
        mergeRightImage = loadImage("mergelayout-merge-right");
    }

    private static Image loadImage(String name) {
        return UiThread.getFonts().getImage("/images/threewaymerge/" + name);
    }
}
