/*
 * Holds a message type's icon and optional overlay icon and builds the icon control for a dialog.
 * When the large-icon setting is off, which is the default except on Mac, the plain icon is shown.
 * When it is on, a type without overlay shows the 64-pixel-wide application image, falling back to
 * the icon, and a type with overlay gets a 32-pixel-wide application image painted onto it.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageType extends ImageBase {
    private final Image icon;
    private final Image overlayIcon /* optional */;

    /* package */ MessageType(String id, @NotNull Image icon, @Nullable Image overlayIcon) {
        super(id);
        this.icon = icon;
        this.overlayIcon = overlayIcon;
    }

    public Control createIcon(Composite parent) {
        if (!Settings.getBoolean("ui.messageDialogs.largeIcon", Platform2.isMac())) {
            Label image = new Label(parent, SWT.NULL);
            image.setImage(icon);
            return image;
        } else if (overlayIcon == null) {
            Image appImage = findImageBySize(64);
            if (appImage != null) {
                Label image = new Label(parent, SWT.NULL);
                image.setImage(appImage);
                return image;
            } else {
                MessageDialog.log.debug("No application image found for size 64!");
                Label image = new Label(parent, SWT.NULL);
                image.setImage(icon);
                return image;
            }
        } else {
            Image appImage = findImageBySize(32);
            // Without a 32-pixel application image, the overlay icon is shown alone.
            if (appImage == null) {
                Label image = new Label(parent, SWT.NULL);
                image.setImage(overlayIcon);
                return image;
            } else {
                // The composite takes the overlay's size; with a 64x64 overlay, the image drawn at
                // (32,32) fills its lower right quarter.
                Rectangle bounds = overlayIcon.getBounds();
                // draw the application image over the lower right part of the type icon
                Composite control = new IconComposite(this, parent, SWT.NULL, bounds);
                control.addListener(SWT.Paint, event -> {
                    event.gc.drawImage(overlayIcon, 0, 0);
                    event.gc.drawImage(appImage, 32, 32);
                });
                return control;
            }
        }
    }

    /**
     * Only the width is compared, and the first match in Dialogs.getImages order is returned.
     */
    private @Nullable Image findImageBySize(int size) {
        for (Image image : Dialogs.getImages()) {
            Rectangle bounds = image.getBounds();
            if (bounds.width == size) {
                return image;
            }
        }
        return null;
    }
}
