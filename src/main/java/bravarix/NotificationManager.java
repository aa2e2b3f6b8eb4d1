/*
 * Keeps the live list of notifications and the SWT panels that display them. handle adds or
 * replaces an item unless a remembered entry suppresses its key, and changeState removes an item
 * and may record a suppression and save it. Both then notify every registered panel outside the
 * lock. Each panel rebuilds itself asynchronously on its display thread, showing the items whose
 * target is null or is its own. Targets are created once per name and shared.
 */
package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the submitted notifications, shows them in panels and remembers in notifications.yml, through
 * {@link PluginSettings}, which ones should not come back ("never") or not before a given time (epoch millis).
 */
public final class NotificationManager implements NotificationHandler {
  /**
   * Value stored for a key that must never reappear; any other stored value is read as a time in
   * epoch millis.
   */
  private static final String NEVER = "never";
  /**
   * One day in milliseconds, the unit of a positive stateChange.
   */
  private static final long DAY = 86400000L;

  private final PluginSettings settings;
  private final Preferences remembered;
  /**
   * One target per name, kept in creation order.
   */
  private final Map<String, NotificationTarget> targets = new LinkedHashMap<>();
  private final List<NotificationItem> items = new ArrayList<>();
  /**
   * Refresh callbacks of open panels; each is removed when its panel is disposed.
   */
  private final List<Runnable> listeners = new ArrayList<>();

  public NotificationManager(@NotNull PluginSettings settings) {
    this.settings = settings;
    remembered = settings.getStates();
  }

  @NotNull
  public synchronized NotificationTarget getTarget(@NotNull String name) {
    // Repeated calls with the same name return the same instance. This matters because items are
    // matched to targets by identity.
    return targets.computeIfAbsent(name, n -> new NotificationTarget(n, this));
  }

  @Override
  public void handle(@NotNull NotificationItem item) {
    synchronized (this) {
      if (isSuppressed(item.getKey())) {
        return;
      }
      // An item with the same key replaces the older one, and the new item goes to the end of the
      // list.
      items.removeIf(it -> it.getKey().equals(item.getKey()));
      items.add(item);
    }
    // Called outside the lock so that listeners never run while this monitor is held.
    fireChanged();
  }

  @Override
  public void changeState(@NotNull NotificationItem item, int stateChange) {
    synchronized (this) {
      items.remove(item);
      // A negative value suppresses the key for good. A positive one suppresses it for that many
      // days from now: 3 gives now + 259200000 ms, and the long DAY keeps the product from
      // overflowing an int. Zero only closes the item and remembers nothing.
      if (stateChange < 0) {
        remembered.put(item.getKey(), NEVER);
      } else if (stateChange > 0) {
        remembered.put(item.getKey(), String.valueOf(System.currentTimeMillis() + stateChange * DAY));
      }
    }
    // Only a recorded state is written out; a plain close needs no save.
    if (stateChange != 0) {
      save();
    }
    fireChanged();
  }

  @NotNull
  public synchronized List<NotificationItem> getItems(@Nullable NotificationTarget target) {
    List<NotificationItem> result = new ArrayList<>();
    for (NotificationItem item : items) {
      // Items without a target show in every panel. A null target matches only those items, since
      // NotificationTarget does not override equals.
      if (item.getTarget() == null || Objects.equals(item.getTarget(), target)) {
        result.add(item);
      }
    }
    return result;
  }

  @NotNull
  public Control createPanel(@Nullable NotificationTarget target, @NotNull Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = layout.marginHeight = 0;
    panel.setLayout(layout);
    // May be run from any thread, so the rebuild is posted to the panel's display. The second
    // disposed check covers a panel that closes before the posted task runs.
    Runnable refresh = () -> {
      if (!panel.isDisposed()) {
        panel.getDisplay().asyncExec(() -> {
          if (!panel.isDisposed()) {
            fill(panel, target);
          }
        });
      }
    };
    synchronized (this) {
      listeners.add(refresh);
    }
    // Without this, the manager would keep calling a disposed panel's callback.
    panel.addDisposeListener(e -> {
      synchronized (this) {
        listeners.remove(refresh);
      }
    });
    // Fills the panel for the first time, also asynchronously.
    refresh.run();
    return panel;
  }

  /**
   * Called after each recorded state change and by any NotificationTarget.
   */
  public synchronized void save() {
    settings.flush(true);
  }

  /**
   * A missing key or a past time returns false. An expired time is also removed, so the key can
   * show again, but the removal reaches disk only with the next save.
   */
  private boolean isSuppressed(String key) {
    if (!remembered.containsKey(key)) {
      return false;
    }
    // Checked before getLong, which must only see numeric values.
    if (NEVER.equals(remembered.get(key, null))) {
      return true;
    }
    if (remembered.getLong(key, 0) > System.currentTimeMillis()) {
      return true;
    }
    remembered.remove(key);
    return false;
  }

  private void fireChanged() {
    List<Runnable> copy;
    synchronized (this) {
      // The copy is taken under the lock, so panels can register or be disposed while the
      // listeners run.
      copy = new ArrayList<>(listeners);
    }
    for (Runnable listener : copy) {
      listener.run();
    }
  }

  @Nullable
  private static String linkAt(StyledText text, int x, int y) {
    // A point beyond the text gives a negative offset, and then no link.
    int offset = text.getOffsetAtPoint(new Point(x, y));
    StyleRange range = offset >= 0 ? text.getStyleRangeAtOffset(offset) : null;
    // A link is a style range whose data is a String; that string is the command passed to the
    // item.
    return range != null && range.data instanceof String ? (String) range.data : null;
  }

  private void fill(Composite panel, @Nullable NotificationTarget target) {
    if (panel.isDisposed()) {
      return;
    }
    // Each change rebuilds the panel from scratch. The old rows are disposed, and then each item
    // gets a text cell and a close cell in the two-column grid.
    for (Control child : panel.getChildren()) {
      child.dispose();
    }
    for (NotificationItem item : getItems(target)) {
      RichTextBuilder builder = new RichTextBuilder();
      builder.appendBoldText(item.getText());
      builder.appendNewlines(1);
      item.apply(builder);

      StyledText text = new StyledText(panel, SWT.WRAP | SWT.READ_ONLY);
      GridData textData = new GridData(SWT.FILL, SWT.TOP, true, false);
      // the text wraps to the notice's width instead of widening the window
      textData.widthHint = 400;
      text.setLayoutData(textData);
      builder.applyTo(text);
      text.addListener(SWT.MouseUp, e -> {
        // Only the primary mouse button follows links.
        String command = e.button == 1 ? linkAt(text, e.x, e.y) : null;
        if (command != null) {
          item.executeCommand(command);
        }
      });

      Label close = new Label(panel, SWT.NONE);
      close.setText("\u00d7");
      close.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
      close.addListener(SWT.MouseUp, e -> item.close());
    }
    // Lays out the parent and all its descendants so that the panel's new height is taken into
    // account.
    panel.getParent().layout(true, true);
  }
}
