/*
 * Holds an action's name plus its image, tooltip and description, and copies all of them onto an
 * Action on request, including values never set (null).
 */
package bravarix;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ActionDefinition {
    final String name;
    private String description;
    private Image image;
    private String tooltip;

    ActionDefinition(String name) {
        super();
        this.name = name;
    }

    final void copyTo(Action action) {
        action.setName(this.name);
        action.setToolTip(this.description);
        action.setIcon(this.image);
        action.setIconText(this.tooltip);
    }

    final void setImage(@NotNull Image image, @Nullable String tooltip, @NotNull String description) {
        // Guards against a second call, so a definition's image data is set once only.
        Assertions.assertTrue(this.image == null);
        this.image = image;
        this.tooltip = tooltip;
        this.description = description;
    }
}
