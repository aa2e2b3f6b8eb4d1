package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame of one line as the views show it: where the line came from, how it relates to the
 * neighbouring lines and, once origins are known, how it matches the chosen origin.
 */
public final class BlameInfo {

  @Nullable
  private final LineRevision revision;
  @Nullable
  private final CommitInfo commitInfo;
  @NotNull
  private final BlameCommit baseCommit;
  private final boolean ownLine;
  private final boolean tinted;
  @Nullable
  private LinesMatchType matchType;
  private boolean matchCenter;
  private boolean matchStart;
  private boolean matchEnd;
  @Nullable
  private BlameLabels labels;

  public BlameInfo(@Nullable LineRevision revision, @Nullable CommitInfo commitInfo, boolean newBlock, boolean tinted, int blockId, @NotNull BlameCommit baseCommit,
                   boolean known, boolean ownLine, boolean fromHeaderAttached, boolean toHeaderAttached) {
    this.revision = revision;
    this.commitInfo = commitInfo;
    this.baseCommit = baseCommit;
    this.ownLine = ownLine;
    this.tinted = tinted;
  }

  @Nullable
  public LineRevision getRevision() {
    return revision;
  }

  @Nullable
  public LineRevision getLineRevision() {
    return revision;
  }

  @Nullable
  public CommitInfo getCommitInfo() {
    return commitInfo;
  }

  @Nullable
  public GitOid getCommitId() {
    return commitInfo != null ? commitInfo.getId() : null;
  }

  /**
   * @return the commit whose file is blamed
   */
  @NotNull
  public BlameCommit getCommit() {
    return baseCommit;
  }

  /**
   * @return whether the line was last changed by the blamed commit itself
   */
  public boolean isOwnLine() {
    return ownLine;
  }

  public boolean isModified() {
    return revision != null && revision.isReplacing();
  }

  public boolean isAddedLine() {
    return revision != null && !revision.isReplacing();
  }

  public boolean isEdited() {
    return ownLine && isModified();
  }

  public boolean isAdded() {
    return ownLine && isAddedLine();
  }

  /**
   * @return whether the line's commit is the one highlighted in the view
   */
  public boolean isHighlighted() {
    return tinted;
  }

  /**
   * @return whether the line came into the blamed file through a merge, from another commit
   */
  public boolean isMerged() {
    return revision != null && revision.getCommit() != revision.getSourceCommit();
  }

  public boolean isEditedInMerge() {
    return !ownLine && isMerged() && isModified();
  }

  public boolean isAddedInMerge() {
    return !ownLine && isMerged() && isAddedLine();
  }

  /**
   * @return the changed character ranges of the line, null if they are not known
   */
  @Nullable
  public List<TextRange> getParents() {
    return null;
  }

  /**
   * @return whether the line has a known origin
   */
  public boolean isPresent() {
    return revision != null;
  }

  @Nullable
  public BlameLabels getHistory() {
    return labels;
  }

  @Nullable
  public LinesMatchType getMatchType() {
    return matchType;
  }

  public void setMatch(@Nullable LinesMatchType matchType, boolean center, boolean start, boolean end) {
    this.matchType = matchType;
    this.matchCenter = center;
    this.matchStart = start;
    this.matchEnd = end;
  }

  public void setLabels(@Nullable BlameLabels labels) {
    this.labels = labels;
  }

  @Override
  public String toString() {
    return revision != null ? revision.toString() : String.valueOf(commitInfo);
  }
}
