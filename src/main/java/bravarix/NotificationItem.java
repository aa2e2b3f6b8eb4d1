/*
 * Base for notifications owned by a NotificationHandler: each item carries an id, an optional
 * tracking id, text, a type, an optional target and a flag, and subclasses render themselves
 * through apply. The static helpers write link buttons into a CellRenderer2 and map the
 * remind-later and never-again command ids to state changes. Every state change goes through
 * changeState to the handler: never-again sends -1, while remind later, close and dismiss send 0.
 * submit hands the whole item to the handler.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NotificationItem {
    /**
     * Prefixes the id, so save becomes command-save.
     */
    public static String toCommandKey(String commandId) {
        return "command-" + commandId;
    }

    public static void addRemindLater(@NotNull CellRenderer2 renderer) {
        addButton("Remind me later", "remind-later", renderer);
    }

    public static void addNeverAgain(@NotNull CellRenderer2 renderer) {
        addButton("Don't show again", "never-again", renderer);
    }

    public static void addButton(@NotNull String text, @NotNull String commandKey, @NotNull CellRenderer2 renderer) {
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        if (commandKey == null) {
            throw new IllegalArgumentException("commandKey must not be null");
        }
        if (renderer == null) {
            throw new IllegalArgumentException("renderer must not be null");
        }

        // Spaces become non-breaking spaces so a multi-word label such as Remind me later stays on
        // one line in the renderer.
        String protectedText = text.replace(' ', '\u00a0');
        renderer.appendLinked(protectedText, commandKey);
    }

    public static void addSeparator(@NotNull CellRenderer2 renderer) {
        // The separator is padded with non-breaking spaces for the same reason.
        renderer.append("\u00a0|\u00a0");
    }

    public static void handleCommand(@NotNull String commandId, @NotNull NotificationItem item) {
        if (commandId == null) {
            throw new IllegalArgumentException("commandId must not be null");
        }
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }

        // Any other id is ignored; never-again passes true, which setDismissed turns into state
        // change -1.
        if (commandId.equals("remind-later")) {
            item.remindLater();
        } else if (commandId.equals("never-again")) {
            item.setDismissed(true);
        }
    }

    public static void dismiss(@NotNull NotificationItem item) {
        if (item == null) {
            throw new IllegalArgumentException("item must not be null");
        }

        // Passes false, which setDismissed turns into state change 0; remindLater reaches the same
        // call through here, and close calls it directly.
        item.setDismissed(false);
    }

    protected NotificationItem(@NotNull String id, @Nullable String trackingId, @NotNull String text, @NotNull NotificationType type, @Nullable NotificationTarget target, boolean removeAfterHandling, @NotNull NotificationHandler handler) {
        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("text must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("type must not be null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler must not be null");
        }

        // The id is kept as category, the tracking id as variant and removeAfterHandling as
        // ignorable, which isIgnorable reports.
        category = id;
        variant = trackingId;
        this.text = text;
        this.type = type;
        this.target = target;
        ignorable = removeAfterHandling;
        this.handler = handler;
    }

    /**
     * Subclasses render their own content into the renderer, where the static add helpers can
     * place links and separators.
     */
    public abstract void apply(@NotNull CellRenderer2 renderer);

    @Override
    public String toString() {
        // Builds type, the key in brackets, an optional (to: target) part, then the text; with id
        // update and tracking id x the key part reads [update-x].
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append(" [");
        sb.append(getKey());
        sb.append("] ");

        if (target != null) {
            sb.append("(to: ");
            sb.append(target.toString());
            sb.append(") ");
        }

        sb.append(text);
        return sb.toString();
    }

    public void submit() {
        handler.handle(this);
    }

    public int getState() {
        // The state field is only stored and returned here; changeState does not update it.
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    final @NotNull
    String getKey() {
        // Joins category and variant with a dash; a null tracking id yields the text null, as in
        // update-null.
        String key = category + "-" + variant;
        if (key == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return key;
        }
    }

    public final @NotNull
    String getCategory() {
        String categorySafe = category;
        if (categorySafe == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return categorySafe;
        }
    }

    public final @NotNull
    String getText() {
        String textSafe = text;
        if (textSafe == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return textSafe;
        }
    }

    public final NotificationType getType() {
        return type;
    }

    public final @Nullable
    NotificationTarget getTarget() {
        return target;
    }

    public final boolean isIgnorable() {
        return ignorable;
    }

    public void executeCommand(@NotNull String commandKey) {
        if (commandKey == null) {
            throw new IllegalArgumentException("commandKey must not be null");
        }

        // Routes the key through handleCommand, so only remind-later and never-again have an
        // effect here.
        handleCommand(commandKey, this);
    }

    protected void remindLater() {
        dismiss(this);
    }

    public void close() {
        setDismissed(false);
    }

    public final void setDismissed(boolean removeFromList) {
        // true maps to -1 and false to 0; what each value means is left to the handler.
        changeState(removeFromList ? -1 : 0);
    }

    public void changeState(int stateChange) {
        handler.changeState(this, stateChange);
    }

    private final boolean ignorable;
    private final NotificationType type;
    private final NotificationHandler handler;
    private int state;
    private final NotificationTarget target;
    private final String category;
    private final String variant;
    private final String text;
}
