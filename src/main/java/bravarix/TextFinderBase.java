/*
 * Drives find next and find previous over a TextViewAccess one line at a time. It uses the
 * subclass's findMatch and turns that method's line-relative (column, length) Points into document
 * offsets. When nothing lies beyond the selection, it searches again from the other end of the
 * text. If that match is on the far side of the selection, it asks through a ConfirmDialog2 before
 * selecting it; otherwise it shows a not-found message and passes null to the callback.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFinderBase {

	private final ActionContext context;

	protected TextFinderBase(@NotNull ActionContext context_) {
		this.context = context_;
	}
	
	@Nullable
	protected abstract Point findMatch(String text, int fromColumn, boolean searchBackward);
	
	@NotNull
	public abstract String transformReplacement(@NotNull String replacement);

	public void findPrevious(@NotNull TextViewAccess view, @NotNull ResultCallback2 returnTo) {
		int viewEnd = view.getCharCount();
		Point sel = view.getSelection();
		int selStart = Math.min(sel.x, sel.y);
		// On the selection's line only columns before selStart count, so the current selection is
		// not found again.
		Point found = this.searchBackward(view, selStart, true);

		if (found != null) {
			this.selectMatch(view, found);
		} else {
			// nothing before the selection: offer to wrap around from the end
			Point wrapped = this.searchBackward(view, viewEnd, false);
			// The wrapped match's start is checked against the range from selStart + 1 to viewEnd,
			// which keeps the match just passed from being offered again.
			if (wrapped != null && MathUtil.isBetween((long)(selStart + 1), (long)wrapped.x, (long)viewEnd)) {
				this.runFindFrom(false, () -> {
					this.selectMatch(view, wrapped);
				});
			} else {
				this.showNotFound();
				returnTo.accept((Object)null);
			}
		}
	}

	public void findNext(@NotNull TextViewAccess view, @NotNull ResultCallback2 callback) {
		Point sel = view.getSelection();
		int selStart = sel.x;
		int selEnd = sel.y;
		// Starting at the selection's larger end skips the currently selected match.
		Point found = this.findFromOffset(view, Math.max(selStart, selEnd));

		if (found != null) {
			this.selectMatch(view, found);
		} else {
			// nothing after the selection: offer to wrap around from the start
			Point wrapped = this.searchForward(view, 0, false);
			// For example, with selection 10..13 and a wrapped match at 4, the start 4 lies in
			// 0..9 and the prompt appears; a wrapped match at 10 is the selected one, and the
			// search ends in not found.
			int lastPossibleStart = Math.min(selStart, selEnd) - 1;
			if (wrapped != null && MathUtil.isBetween(0L, wrapped.x, lastPossibleStart)) {
				this.runFindFrom(true, () -> {
					this.selectMatch(view, wrapped);
				});
			} else {
				this.showNotFound();
				callback.accept((Object)null);
			}
		}
	}

	public Point findFromOffset(@NotNull TextViewAccess view, int start) {
		return this.searchForward(view, start, true);
	}

	public void selectMatch(TextViewAccess view, Point range) {
		int start = range.x;
		int end = range.x + range.y;
		view.setSelection(start, end);
	}

	private void showNotFound() {
		Dialogs.showAsyncAlternate("scTextFinderNothingFound", FindReplaceStrings.getFindText(), FindReplaceStrings.getNoOccurrencesMessage(), null, false, this.context);
	}

	private void runFindFrom(boolean startOfFile, Runnable action) {
		String actionId = "scTextFinderFindFrom" + (startOfFile?"Start":"End");
		ConfirmDialog2 diag = new ConfirmDialog2(actionId, FindReplaceStrings.getFindText(), FindReplaceStrings.getContinuePrompt(startOfFile), FindReplaceStrings.getNotFoundMessage(startOfFile), FindReplaceStrings.getFindFromLabel(startOfFile), false, this.context);
		// startOfFile selects the dialog id and texts; the FindCallbackTask runs the action only
		// when the dialog is confirmed.
		diag.open(new FindCallbackTask(this, action));
	}

	@Nullable
	private Point searchForward(TextViewAccess view, int start, boolean inFirstLine) {
		int line = view.getLineAtOffset(start);
		if (line == -1) {
			return null;
		}

		// Only the first line is searched from a column. Later lines use -1, which searches the
		// whole line and, for regex, allows an empty match.
		int col = inFirstLine ? start - view.getOffsetAtLine(line) : -1;

		for (int i = line, last = view.getLineCount(); i < last; ++i) {
			String text = view.getLine(i);
			Point found = this.findMatch(text, col, false);
			if (found != null) {
				// findMatch returns a column within line i; adding that line's offset turns it
				// into a document offset.
				found.x += view.getOffsetAtLine(i);
				return found;
			}
			col = -1;
		}

		return null;
	}

	@Nullable
	private Point searchBackward(TextViewAccess view, int start, boolean inFirstLine) {
		int line = view.getLineAtOffset(start);
		if (line == -1) {
			return null;
		}

		int col = inFirstLine?start - view.getOffsetAtLine(line):-1;

		for(int i = line; i >= 0; --i) {
			String text = view.getLine(i);
			Point found = this.findMatch(text, col, true);
			if (found != null) {
				found.x += view.getOffsetAtLine(i);
				return found;
			}
			col = -1;
		}

		return null;
	}
}
