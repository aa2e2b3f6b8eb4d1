/*
 * Back navigation over a NavigationHistory: it steps back one entry, and its menu lists older
 * entries labelled with commit date, short commit id and shortened message.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

class BackAction extends Action {

  final BlameCache repository;
  final Context settings;
  final NavigationHistory history;

  BackAction(NavigationHistory history, String title, BlameCache repository, Context settings) {
    super(title);
    this.history = history;
    this.repository = repository;
    this.settings = settings;
  }

  @Override
  protected boolean isAvailable() {
    // The last back-stack entry is the current position, so a second entry is needed before there
    // is anywhere to go back to.
    return history.backStack.size() >= 2;
  }

  @Override
  protected void doPerform() {
    history.goBack();
  }

  @Override
  public @Nullable
  MenuFiller getMenuFiller() {
    final BlameCache data = this.repository;
    final Context settings = this.settings;
    return p -> {
      int count = 20;
      // Walks from just below the current entry towards older ones; count stops the walk after 20
      // entries.
      for (int i = history.backStack.size() - 2; i >= 0; i--) {
        if (--count < 0) {
          break;
        }
        final BlameRequest r = history.backStack.get(i);

        final IndexPair blame = data.getBlame(r.getFilePath());
        final BlameResult blameData = blame != null ? (BlameResult) blame.first : null;
        // Entries whose blame or revision lines are not cached get no menu item, so the menu can
        // be shorter.
        if (blameData != null) {
          final BlameLines blameModel = blameData.getLines(r.getRevision());
          if (blameModel != null) {
            final CommitInfo commit = blameModel.getBaseCommit().getCommitInfo();
            final StringBuilder sb = new StringBuilder();
            sb.append(settings.getSettings().getDateFormat().format(commit.getCommitterDate()));
            sb.append(" (");
            sb.append(ShortIds.shortId(commit.getId()));
            sb.append(") ");
            sb.append(CommitMessages.shortenTo(commit.getMessage(), 100));
            p.addItem(new HistoryJumpAction(this, sb.toString(), i, r));
          }
        }
      }
    };
  }
}
