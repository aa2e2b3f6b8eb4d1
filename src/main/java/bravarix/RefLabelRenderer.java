/*
 * Extends the graph cell so that a commit whose path list differs from its first child's gets a
 * rename or move note before its ref labels. The note is drawn in bold on the canvas, appended to
 * styled cell output, or appended to plain text. Subclasses supply the path lists through getRefs
 * and the label drawing through drawLabels. The overridden hooks cast their node to CommitNode and
 * route into these three paths.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefLabelRenderer extends AbstractGraphCell {
    /**
     * A bold variant of the gc's font, built lazily on the first draw and cleared on each measure.
     */
    private Font labelFont;

    protected abstract void drawLabels(CommitNode n, int column, int row, int cellWidth, int cellHeight, GC gc, Color fg, Color bg, Display display, PaintInfo info, LabelLayout state, Event event);

    @Nullable
    protected abstract List getRefs(CommitNode node, boolean create);

    protected RefLabelRenderer(RefPairSource source, CommentProvider labelText, StyleProvider cache) {
        super(source, labelText, cache);
    }

    @Override
    protected int measure(@NotNull RowModel rm, int columnWidth, boolean labels, GC gc, Display display, Event scaling) {
        // Dropping the cached font makes the next draw rebuild it from whatever font the gc holds
        // at that time.
        this.labelFont = null;
        return super.measure(rm, columnWidth, labels, gc, display, scaling);
    }

    protected void drawBranchLabel(CommitNode n, int column, int row, int cellWidth, int cellHeight, GC gc, Color fg, Color bg, Display display, PaintInfo info, LabelLayout state, Event event) {
        List children = n.getChildren();
        if (children.size() > 0) {
            // The node's list is compared with its first child's, so a commit with no children
            // gets no note.
            List childHeads = this.getRefs((CommitNode)children.get(0), true);
            IndexPair renames = this.computeRenameLabel(this.getRefs(n, true), childHeads);
            if (renames != null) {
                String renameDesc = (String)renames.first;
                String renameDescShort = (String)renames.second;
                // The short form replaces the full text only when the full text exceeds
                // MAX_RENAME_TEXT_LENGTH and a short form exists; the ambiguous case has no short
                // form and prints in full.
                String renameText = renameDesc.length() > LogGraphProps.MAX_RENAME_TEXT_LENGTH && renameDescShort != null ? renameDescShort : renameDesc;
                gc.setForeground(fg);
                Font savedFont = gc.getFont();
                if (this.labelFont == null) {
                    FontData fontData = savedFont.getFontData()[0];
                    // style 1 is bold
                    this.labelFont = UiThread.getFonts().getFont(new FontData(fontData.getName(), fontData.getHeight(), 1));
                }

                gc.setFont(this.labelFont);
                String label = "[" + renameText + "]";
                gc.drawString(label, column, row);
                // The 3 extra pixels leave a gap before the ref labels, and the width passed on
                // shrinks by the same amount.
                int labelWidth = gc.stringExtent(label).x + 3;
                column += labelWidth;
                cellWidth -= labelWidth;
                // Restoring the saved font keeps drawLabels and later cells in the regular weight.
                gc.setFont(savedFont);
            }
        }

        this.drawLabels(n, column, row, cellWidth, cellHeight, gc, fg, bg, display, info, state, event);
    }

    protected void decorateRow(@NotNull CommitNode row, int devStatus, @NotNull CellRenderer2 changeIndex, BooleanFlag commit) {
        // Calls the superclass paintLines directly, because calling this.paintLines would re-enter
        // this method through the override below.
        super.paintLines(row, devStatus, changeIndex, commit);
        this.addRefText(row, changeIndex);
    }

    protected void addRefText(@NotNull CommitNode row, @NotNull CellRenderer2 output) {
        List children = row.getChildren();
        if (children.size() > 0) {
            List childHeads = this.getRefs((CommitNode)children.get(0), true);
            IndexPair renames = this.computeRenameLabel(this.getRefs(row, true), childHeads);
            if (renames != null) {
                // Styled output gets the full description, not the short form.
                output.setStyle(new ColorValue(SWT.COLOR_BLACK));
                output.append((String)renames.first);
            }
        }

    }

    public void appendRefText(CommitNode n, StringBuilder result) {
        List children = n.getChildren();
        if (children.size() > 0) {
            List childHeads = this.getRefs((CommitNode)children.get(0), true);
            IndexPair renames = this.computeRenameLabel(this.getRefs(n, true), childHeads);
            if (renames != null) {
                String renameDesc = (String)renames.first;
                String renameDescShort = (String)renames.second;
                String renameText = renameDesc.length() > LogGraphProps.MAX_RENAME_TEXT_LENGTH && renameDescShort != null ? renameDescShort : renameDesc;
                result.append("[" + renameText + "] ");
            }
        }

    }

    @Nullable
    private IndexPair computeRenameLabel(@Nullable List newHeads, @Nullable List oldHeads) {
        // A null list on either side means there is no note.
        if (newHeads != null && oldHeads != null) {
            // The differences are computed in both directions by equals on RepoPath; each element
            // is checked on its own, so a duplicate can be added more than once.
            List addedPaths = new ArrayList();
            for (RepoPath path : (List<RepoPath>)newHeads) {
                if (!oldHeads.contains(path)) {
                    addedPaths.add(path);
                }
            }

            List removedPaths = new ArrayList();
            for (RepoPath path : (List<RepoPath>)oldHeads) {
                if (!newHeads.contains(path)) {
                    removedPaths.add(path);
                }
            }

            // A note needs both an added path and a removed path; pure additions or pure removals
            // return null.
            if (removedPaths.size() != 0 && addedPaths.size() != 0) {
                if (removedPaths.size() == 1 && addedPaths.size() == 1) {
                    RepoPath oldPath = (RepoPath)removedPaths.get(0);
                    RepoPath newPath = (RepoPath)addedPaths.get(0);
                    String msg;
                    String msgShort;
                    // Example: a/b.txt replaced by a/c.txt shares the parent and gives Renamed
                    // from b.txt; a/b.txt replaced by c/b.txt shares the name and gives Moved from
                    // followed by the old parent's relative string.
                    if (Objects.equals(oldPath.getParent(), newPath.getParent())) {
                        msg = "Renamed from " + oldPath.getName();
                        msgShort = "Renamed";
                    } else if (Objects.equals(oldPath.getName(), newPath.getName())) {
                        msg = "Moved from " + oldPath.requireParent().getRelativeString();
                        msgShort = "Moved";
                    } else {
                        msg = "Moved from " + oldPath.getRelativeString();
                        msgShort = "Moved";
                    }

                    return new IndexPair(msg, msgShort);
                }

                // When either side has more than one path, the paths cannot be matched up, so only
                // the long form is returned.
                return new IndexPair("Paths changed (ambiguous)", null);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void paintLines(@NotNull RefNode row, int tag, @NotNull CellRenderer2 info, BooleanFlag flag) {
        // Each override below casts to CommitNode and passes its arguments through in the same
        // order.
        this.decorateRow((CommitNode)row, tag, info, flag);
    }

    @Override
    protected void paintNode(RefNode info, int n, int row, int i, int column, GC tag, Color fg, Color resizeMap, Display display, PaintInfo bg, LabelLayout scaling, Event event) {
        this.drawBranchLabel((CommitNode)info, n, row, i, column, tag, fg, resizeMap, display, bg, scaling, event);
    }

    @Override
    public void appendText(LinkSource source, StringBuilder result) {
        this.appendRefText((CommitNode)source, result);
    }

    @Override
    protected void appendLink(@NotNull LinkSource row, int devStatus, @NotNull CellRenderer2 output, BooleanFlag flag) {
        this.decorateRow((CommitNode)row, devStatus, output, flag);
    }
}
