/*
 * Base for key-bound editor actions. execute, the KeyBinding entry point, refuses actions that
 * need editable text when the widget is read-only, and otherwise runs apply. registerAll installs
 * every action's bindings on one widget, passing the same settings to those that use them.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class TextAction implements KeyBinding {
	protected abstract boolean requiresEditable();

	protected abstract void apply(StyledText paramStyledText);

	public static void registerAll(@NotNull SpacedStyledText paramSpacedStyledText, @NotNull EditorSettings paramEditorSettings) {
		WordCompletion.register(paramSpacedStyledText);
		AutoIndentAction.register(paramSpacedStyledText, paramEditorSettings);
		DeleteLineAction.register(paramSpacedStyledText);
		DuplicateLineAction.register(paramSpacedStyledText);
		ScrollLineAction.register(paramSpacedStyledText);
		ExpandSelectionAction.register(paramSpacedStyledText);
		NewLineAction.register(paramSpacedStyledText, paramEditorSettings);
		IndentAction.register(paramSpacedStyledText, paramEditorSettings);
		SelectLineAction.register(paramSpacedStyledText);
		LineEdgeCaretAction.register(paramSpacedStyledText, paramEditorSettings);
		CommentToggleAction.register(paramSpacedStyledText, paramEditorSettings);
		SwapLineAction.register(paramSpacedStyledText);
	}

	@Override
	public final boolean execute(StyledText paramStyledText, Event paramEvent) {
		if ((requiresEditable()) && (!paramStyledText.getEditable())) {
			// Returns false only for a refused read-only edit; after apply it returns true, even
			// if apply changed nothing.
			return false;
		}
		apply(paramStyledText);
		return true;
	}
}
