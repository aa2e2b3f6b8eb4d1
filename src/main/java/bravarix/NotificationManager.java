package bravarix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
 * Holds the submitted notifications, shows them in panels and remembers in notifications.yml
 * which ones should not come back ("never") or not before a given time (epoch millis).
 */
public final class NotificationManager implements NotificationHandler {
  private static final Logger LOG = LoggerFactory.getLogger("bravarix.notifications");
  private static final String NEVER = "never";
  private static final long DAY = 86400000L;

  private final Path stateFile;
  private final Map<String, String> remembered = new LinkedHashMap<>();
  private final Map<String, NotificationTarget> targets = new LinkedHashMap<>();
  private final List<NotificationItem> items = new ArrayList<>();
  private final List<Runnable> listeners = new ArrayList<>();

  public NotificationManager(@NotNull Path configDir) {
    stateFile = configDir.resolve("notifications.yml");
    load();
  }

  @NotNull
  public synchronized NotificationTarget getTarget(@NotNull String name) {
    return targets.computeIfAbsent(name, n -> new NotificationTarget(n, this));
  }

  @Override
  public void handle(@NotNull NotificationItem item) {
    synchronized (this) {
      if (isSuppressed(item.getKey())) {
        return;
      }
      items.removeIf(it -> it.getKey().equals(item.getKey()));
      items.add(item);
    }
    fireChanged();
  }

  @Override
  public void changeState(@NotNull NotificationItem item, int stateChange) {
    synchronized (this) {
      items.remove(item);
      if (stateChange < 0) {
        remembered.put(item.getKey(), NEVER);
      } else if (stateChange > 0) {
        remembered.put(item.getKey(), String.valueOf(System.currentTimeMillis() + stateChange * DAY));
      }
    }
    if (stateChange != 0) {
      save();
    }
    fireChanged();
  }

  @NotNull
  public synchronized List<NotificationItem> getItems(@Nullable NotificationTarget target) {
    List<NotificationItem> result = new ArrayList<>();
    for (NotificationItem item : items) {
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
    panel.addDisposeListener(e -> {
      synchronized (this) {
        listeners.remove(refresh);
      }
    });
    refresh.run();
    return panel;
  }

  public synchronized void save() {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, String> e : remembered.entrySet()) {
      b.append('"').append(e.getKey().replace("\"", "")).append("\": ").append(e.getValue()).append('\n');
    }
    try {
      Files.createDirectories(stateFile.getParent());
      Files.writeString(stateFile, b.toString(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      LOG.error("Failed to write " + stateFile, e);
    }
  }

  private boolean isSuppressed(String key) {
    String value = remembered.get(key);
    if (value == null) {
      return false;
    }
    if (NEVER.equals(value)) {
      return true;
    }
    if (Long.parseLong(value) > System.currentTimeMillis()) {
      return true;
    }
    remembered.remove(key);
    return false;
  }

  private void load() {
    if (!Files.isRegularFile(stateFile)) {
      return;
    }
    try {
      for (String line : Files.readAllLines(stateFile, StandardCharsets.UTF_8)) {
        int colon = line.lastIndexOf(": ");
        if (line.startsWith("\"") && colon > 1) {
          String value = line.substring(colon + 2).trim();
          if (NEVER.equals(value) || value.matches("\\d+")) {
            remembered.put(line.substring(1, colon - 1), value);
          }
        }
      }
    } catch (IOException e) {
      LOG.error("Failed to read " + stateFile, e);
    }
  }

  private void fireChanged() {
    List<Runnable> copy;
    synchronized (this) {
      copy = new ArrayList<>(listeners);
    }
    for (Runnable listener : copy) {
      listener.run();
    }
  }

  @Nullable
  private static String linkAt(StyledText text, int x, int y) {
    int offset = text.getOffsetAtPoint(new Point(x, y));
    StyleRange range = offset >= 0 ? text.getStyleRangeAtOffset(offset) : null;
    return range != null && range.data instanceof String ? (String) range.data : null;
  }

  private void fill(Composite panel, @Nullable NotificationTarget target) {
    if (panel.isDisposed()) {
      return;
    }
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
    panel.getParent().layout(true, true);
  }
}
