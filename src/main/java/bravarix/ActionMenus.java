/*
 * Builds the Help menu action. Performing it does nothing; its menu filler adds a Register item,
 * and adds a heap-dump item only when Actions returns one.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ActionMenus {
	private ActionMenus() {
	}

	@NotNull
	public static Action create(@NotNull final Actions actions, @NotNull final ActionContext context) {
		return new Action("Help") {
			@Override
			protected void doPerform() {
			}

			@Override
			public MenuFiller getMenuFiller() {
				return builder -> {
					builder.addItem(actions.createRegisterAction(context));
					final Action heapDump = actions.createHeapDumpAction(context);
					if (heapDump != null) {
						builder.addItem(heapDump);
					}
				};
			}
		};
	}
}
