/*
 * Gives SWT image data per zoom level. Below 150 it returns the preloaded base data; at 150 or
 * more it loads the "-2.png" variant through the owner on first need and reuses it.
 */
package bravarix;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

class ScaledImageProvider implements ImageDataProvider
{
    final UiResources owner;
    final ImageData baseData;
    final String baseName;
    private ImageData highDpiData;

    ScaledImageProvider(UiResources owner,
                        ImageData baseData,
                        String baseName)
    {
        this.owner = owner;
        this.baseData = baseData;
        this.baseName = baseName;
    }

    public ImageData getImageData(int zoom)
    {
        if (zoom >= 150)
        {
            // A missing "-2.png" file ends the process inside loadImageData.
            if (highDpiData == null)
            {
                highDpiData = owner.loadImageData(baseName + "-2.png");
            }
            return highDpiData;
        }
        else
        {
            return baseData;
        }
    }
}
