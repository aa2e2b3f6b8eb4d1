/*
 * Creates fonts and images for one Display on first request, caches them, and disposes them all
 * together in disposeAll. The emphasized and info fonts are derived from the display's system
 * font, and the monospace font comes from properties read once at class load. Images are loaded
 * from class-relative PNG resources by name; under scaling the "-2.png" variant is chosen up front
 * or supplied through ScaledImageProvider. Grayscale copies are cached per source image. The
 * public getters check for the UI thread, and the collections have no locking of their own.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.QPropDescS;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates commonly used UI resources (e.g. images) and
 * manages font and image lifetimes per display.
 */
public final class UiResources
{
    /**
     * Platform default family, passed to ObjectUtil.firstNonNull as the fallback for the
     * monospaceFont.name property value.
     */
    public static final String monospaceFontName = Platform2.isLinux()
            ? "Monospace"
            : Platform2.isMac() ? "Monaco" : "Courier New";
    /**
     * Read once at class initialization, so later changes to the property are not seen by any
     * instance.
     */
    private static final String monospaceNameProp = new MonospaceFontNameProp().getValue();

    public static final int defaultMonospaceSize = Platform2.isMac() ? 11 : 10;
    /**
     * Also read once, with defaultMonospaceSize supplied as the fallback argument.
     */
    private static final int monospaceSizeProp = new MonospaceFontSizeProp().resolve(defaultMonospaceSize);

    private static final boolean useDefaultAsInfo = new DefaultInfoFontProp().getValue();

    /**
     * Holds every font made by createFont so that disposeAll can release them.
     */
    private final Collection ownedResources;
    private final Map imagesByName;
    /**
     * Maps a source Image to its grayscale copy made by toGrayscale.
     */
    private final Map grayImages;
    /**
     * Maps a source Image to its doubled copy made by scaleImage.
     */
    private final Map scaledImages;
    /**
     * Images handed over through trackImage; this class disposes them but never creates them.
     */
    private final Set trackedImages;
    /**
     * Keyed by FontData equality, so equal descriptions share one Font.
     */
    private final Map fontsByData;

    private final Display display;
    /**
     * Computed once; the value 2 makes imageFileName pick the "-2.png" files.
     */
    private final int hiDpiLevel;

    private Font emphasizedFont;
    private Font infoFont;
    private Font systemFont;
    private Font monospaceFont;

    UiResources(@NotNull Display display)
    {
        ownedResources = new ArrayList();
        imagesByName = new HashMap();
        grayImages = new HashMap();
        scaledImages = new HashMap();
        trackedImages = new HashSet();
        fontsByData = new HashMap();

        this.display = display;
        this.hiDpiLevel = ScaleUtil.getDpiFactor(display);
    }

    @NotNull
    public Font getEmphasizedFont()
    {
        UiThread.assertUiThread();

        // A system font that is not bold becomes bold at the same size; an already bold one is
        // enlarged instead.
        Font font = emphasizedFont;
        if (font == null)
        {
            // Only the first FontData entry of the system font is used.
            FontData fontData = getSystemFont().getFontData()[0];

            float size = fontData.height;

            int style = fontData.getStyle();
            if ((style & SWT.BOLD) == 0)
            {
                style |= SWT.BOLD;
            }
            else
            {
                // Below 13 one point is added, otherwise the size grows by 10/9; for example 9
                // becomes 10 and 18 becomes 20.
                size = size < 13 ? size + 1 : size * 10f / 9;
            }

            emphasizedFont = font = createFont(fontData.getName(), size, style);
        }

        return font;
    }

    @NotNull
    public Font getInfoFont()
    {
        UiThread.assertUiThread();

        // When the property is set, no separate font is created and the system font itself is
        // returned.
        if (useDefaultAsInfo)
        {
            return getSystemFont();
        }

        Font font = infoFont;
        if (font == null)
        {
            FontData fontData = getSystemFont().getFontData()[0];

            float size = fontData.height;

            // On macOS 13 becomes 11; elsewhere 10 becomes 9. createFont keeps the fractional
            // part.
            if (Platform2.isMac())
            {
                size = size * 11 / 13f;
            }
            else
            {
                size = size * 9 / 10f;
            }

            infoFont = font = createFont(fontData.getName(), size, fontData.getStyle());
        }

        return font;
    }

    @NotNull
    public Font getSystemFont()
    {
        UiThread.assertUiThread();

        Font font = systemFont;
        if (font == null)
        {
            // The system font belongs to the display, so it is not put in ownedResources and
            // disposeAll leaves it alone.
            systemFont = font = display.getSystemFont();
        }

        return font;
    }

    @NotNull
    public Font getMonospaceFont()
    {
        UiThread.assertUiThread();

        Font font = monospaceFont;
        if (font == null)
        {
            monospaceFont = font = createFont((String) ObjectUtil.firstNonNull(monospaceNameProp, monospaceFontName),
                    monospaceSizeProp,
                    SWT.NONE);
        }

        return font;
    }

    /**
     * Images loaded by name already fit the display; any other image is doubled once at hiDpiLevel
     * 2 when SWT does not scale, and the copy is disposed with the other tracked images.
     */
    @NotNull
    public Image scaleImage(@NotNull Image image)
    {
        UiThread.assertUiThread();
        if (hiDpiLevel != 2 || ScaleUtil.dpiAutoScaling || imagesByName.containsValue(image))
        {
            return image;
        }
        Image scaled = (Image) scaledImages.get(image);
        if (scaled == null)
        {
            Rectangle bounds = image.getBounds();
            scaled = new Image(display, image.getImageData().scaledTo(bounds.width * 2, bounds.height * 2));
            scaledImages.put(image, scaled);
            trackImage(scaled);
        }
        return scaled;
    }

    @NotNull
    public Image toGrayscale(@NotNull Image image)
    {
        UiThread.assertUiThread();

        // The result is cached per source image, so repeated calls return the same Image.
        if (grayImages.containsKey(image))
        {
            return (Image) grayImages.get(image);
        }

        ImageData data = image.getImageData();
        PaletteData palette = data.palette;
        // Only direct palettes have the masks and shifts used below; indexed images fail this
        // assertion.
        Assertions.assertTrue(palette.isDirect,
                "unsupported image format");
        Rectangle bounds = image.getBounds();

        int redMask = palette.redMask;
        int greenMask = palette.greenMask;
        int blueMask = palette.blueMask;

        int redShift = palette.redShift;
        int greenShift = palette.greenShift;
        int blueShift = palette.blueShift;

        int[] line = new int[bounds.width];
        for (int y = 0; y < bounds.height; y++)
        {
            data.getPixels(0, y, bounds.width, line, 0);

            for (int x = 0; x < line.length; x++)
            {
                int pixel = line[x];

                // Each channel is masked and shifted to 0-255; a negative palette shift means a
                // right shift.
                int r = pixel & redMask;
                r = redShift < 0 ? r >>> -redShift : r << redShift;
                int g = pixel & greenMask;
                g = greenShift < 0 ? g >>> -greenShift : g << greenShift;
                int b = pixel & blueMask;
                b = blueShift < 0 ? b >>> -blueShift : b << blueShift;

                // The weighted sum is divided by 3 again, so pure white gives 85.
                int luminance = (int) ((0.3 * r + 0.59 * g + 0.11 * b) / 3.0);

                // Keeps 40% of the distance to white; 85 becomes 255 - 170 * 4 / 10 = 187.
                luminance = 255 - (255 - luminance) * 4 / 10;

                r = blendChannel(r, luminance);
                g = blendChannel(g, luminance);
                b = blendChannel(b, luminance);

                // Repacks by left-shifting each channel by the negated palette shift.
                data.setPixel(x, y, (r << -redShift) | (g << -greenShift) | (b << -blueShift));
            }
        }

        // Fades the image by scaling each alpha byte to 5/9, so 255 becomes 141; the & 0xff reads
        // the signed byte as 0-255.
        int x = data.alphaData == null ? 0 : data.alphaData.length;
        while (x-- > 0)
        {
            data.alphaData[x] = (byte) MathUtil.clamp(0, (data.alphaData[x] & 0xff) * 5 / 9, 0xff);
        }

        Image imageGray = new Image(image.getDevice(), data);
        // Stored in grayImages rather than ownedResources; disposeAll releases it from there.
        grayImages.put(image, imageGray);

        return imageGray;
    }

    @NotNull
    public Image getImage(@NotNull String imageName)
    {
        // Always asks for automatic scaling.
        return loadImage(imageName, true);
    }

    @NotNull
    public Image loadImage(@NotNull String imageName,
                           boolean autoScale)
    {
        UiThread.assertUiThread();

        // The cache key is the name alone, so the autoScale value of the first call decides the
        // result for all later calls with that name.
        Image image = (Image) imagesByName.get(imageName);
        if (image != null)
        {
            return image;
        }

        // Under scaling, the base PNG is always loaded. With autoScale, a provider lets SWT fetch
        // "-2.png" for high zoom; without it, only the base data is used.
        if (ScaleUtil.dpiAutoScaling)
        {
            ImageData baseData = loadImageData(imageName + ".png");
            if (autoScale)
            {
                image = new Image(display,
                        new ScaledImageProvider(this, baseData, imageName));
            }
            else
            {
                image = new Image(display, baseData);
            }
        }
        else
        {
            // Without scaling, the file name depends on hiDpiLevel and autoScale.
            ImageData imageData = loadImageData(imageFileName(imageName, autoScale));
            image = new Image(display, imageData);
        }

        imagesByName.put(imageName, image);

        return image;
    }

    @NotNull
    public Font getFont(@NotNull FontData fontData)
    {
        UiThread.assertUiThread();

        // Fonts created here go into fontsByData and are released by disposeAll.
        Font font = (Font) fontsByData.get(fontData);
        if (font == null)
        {
            fontsByData.put(fontData, font = new Font(display, fontData));
        }

        return font;
    }

    public void trackImage(@NotNull Image image)
    {
        // No UI thread check; the set ignores an image added twice.
        trackedImages.add(image);
    }

    /**
     * The collections are not cleared, so cached getters keep returning the disposed objects
     * afterwards. The system font is not disposed.
     */
    void disposeAll()
    {
        UiThread.assertUiThread();

        for (Iterator i = ownedResources.iterator(); i.hasNext(); )
        {
            ((Resource) i.next()).dispose();
        }
        for (Iterator i = imagesByName.values().iterator(); i.hasNext(); )
        {
            ((Image) i.next()).dispose();
        }
        for (Iterator i = grayImages.values().iterator(); i.hasNext(); )
        {
            Image gray = (Image) i.next();
            // Skips null values in the grayscale map.
            if (gray != null)
                gray.dispose();
        }
        for (Iterator i = trackedImages.iterator(); i.hasNext(); )
        {
            ((Image) i.next()).dispose();
        }
        for (Iterator i = fontsByData.values().iterator(); i.hasNext(); )
        {
            ((Font) i.next()).dispose();
        }
    }

    @NotNull
    private String imageFileName(@NotNull String imageName,
                                 boolean autoScale)
    {
        // For "icon", level 2 with autoScale gives "icon-2.png"; any other case gives "icon.png".
        String ext = hiDpiLevel == 2 && autoScale ? "-2.png" : ".png";
        return imageName + ext;
    }

    @NotNull
    final ImageData loadImageData(@NotNull String filePath)
    {
        // A missing resource is fatal: it prints an optional debug trace, shuts down the UI thread
        // and exits the process.
        ImageData imageData = readImageData(filePath);
        if (imageData == null)
        {
            if (DebugFlags.debug)
            {
                new Throwable().printStackTrace();
            }
            UiThread.shutdown();
            System.exit(-1);

            // Runs only if System.exit returns, and it ends the branch without needing a value.
            throw new ActionException();
        }

        return imageData;
    }

    private int blendChannel(int component,
                             int grayLevel)
    {
        // Weights the gray level three to one; for example, component 100 and gray 200 give (100 +
        // 600) / 4 = 175.
        component = (component + 3 * grayLevel) / 4;
        return component;
    }

    @Nullable
    private ImageData readImageData(@NotNull String path)
    {
        // Resolves the path relative to this class. A null URL is logged and reported as null,
        // while read failures are thrown as ActionException instead.
        URL url = Casts.getResource(getClass(), path);
        if (url == null)
        {
            getLogger().error("Can't create URL (" + path + ")");
            return null;
        }

        try (InputStream inputStream = url.openStream())
        {
            return new ImageData(inputStream);
        }
        catch (IOException e)
        {
            throw new ActionException(e);
        }
    }

    private Font createFont(String name,
                            float size,
                            int style)
    {
        // The FontData constructor takes an int height, so the float height is set afterwards to
        // keep sizes such as 9.9.
        FontData data = new FontData(name, (int) size, style);
        data.height = size;
        Font font = new Font(getSystemFont().getDevice(), data);
        // Registered so disposeAll releases it.
        ownedResources.add(font);
        return font;
    }

    private static Logger getLogger()
    {
        return LoggerFactory.getLogger("q.swt.resources");
    }
}
