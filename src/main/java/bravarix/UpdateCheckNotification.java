/*
 * Builds the body of an update notice and answers its commands. apply writes the details and the
 * secondary text as paragraphs, then a row of links with separators between them. More
 * Information, Download and What's New each appear only when their URL, action or changelog link
 * exists, and the remind-later and never-again entries always come last. executeCommand maps the
 * three keys back to opening the URL, opening the changelog or running the action, and hands every
 * other key to the base class.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The notice of a new version, a new major version or a message of the update server: its
 * details, links to the page it names and to the changelog, and remind-later and
 * don't-show-again entries, which the notification manager remembers by the notice's key.
 */
class UpdateCheckNotification extends NotificationItem {
  /**
   * The keys are derived once through toCommandKey, so apply and executeCommand compare the same
   * strings.
   */
  private static final String OPEN = toCommandKey("open");
  private static final String RUN = toCommandKey("run");
  private static final String CHANGES = toCommandKey("changes");

  final UpdateNotifier2 owner;
  @Nullable
  private final String details;
  @Nullable
  private final String secondary;
  @Nullable
  private final String url;
  @Nullable
  private final Runnable action;

  UpdateCheckNotification(UpdateNotifier2 updateNotifier, String key, String subKey, String message, NotificationType type, NotificationTarget target,
                          boolean closable, NotificationManager manager, @Nullable String details, @Nullable String secondary, @Nullable String url,
                          @Nullable Runnable action, @Nullable Integer icon) {
    super(key, subKey, message, type, target, closable, manager);
    this.owner = updateNotifier;
    this.details = details;
    this.secondary = secondary;
    this.url = url;
    this.action = action;
  }

  @Override
  public void apply(@NotNull CellRenderer2 noticeBuilder) {
    if (details != null) {
      noticeBuilder.append(details);
      // Two newlines leave a blank line between paragraphs.
      noticeBuilder.appendNewlines(2);
    }
    if (secondary != null) {
      noticeBuilder.append(secondary);
      noticeBuilder.appendNewlines(2);
    }
    if (url != null) {
      addButton("More Information", OPEN, noticeBuilder);
      addSeparator(noticeBuilder);
    }
    if (action != null) {
      addButton("Download", RUN, noticeBuilder);
      addSeparator(noticeBuilder);
    }
    // The changelog link comes from the owning notifier, not from this notice.
    if (owner.version != null) {
      addButton("What's New", CHANGES, noticeBuilder);
      addSeparator(noticeBuilder);
    }
    // For example, with only details and an action set and no version on the owner, the row holds
    // the Download link followed by the remind-later and never-again entries.
    addRemindLater(noticeBuilder);
    addSeparator(noticeBuilder);
    addNeverAgain(noticeBuilder);
  }

  @Override
  public void executeCommand(@NotNull String commandKey) {
    // Each branch also checks its own field, so a key whose target is absent falls through to the
    // base class.
    if (commandKey.equals(OPEN) && url != null) {
      BrowserLauncher.open(url);
    } else if (commandKey.equals(CHANGES) && owner.version != null) {
      BrowserLauncher.open(owner.version);
    } else if (commandKey.equals(RUN) && action != null) {
      // The notice is set back to not dismissed before the download action runs.
      setDismissed(false);
      action.run();
    } else {
      super.executeCommand(commandKey);
    }
  }
}
