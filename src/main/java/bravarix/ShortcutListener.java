/*
 * Registers the action under its shortcut on creation. When the "Keystroke" property changes, it
 * moves the registration from the remembered keystroke to the new one.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps an action registered in a control's key bindings under its current keystroke.
 */
final class ShortcutListener implements PropertyListener {
	private final Action action;
	private final KeyBindings bindings;
	@Nullable
	private Descriptor keystroke;

	ShortcutListener(@NotNull Action action, @NotNull KeyBindings bindings) {
		this.action = action;
		this.bindings = bindings;
		keystroke = action.getShortcut();
		bindings.register(action, keystroke);
	}

	@Override
	public void propertyChanged(@NotNull String property) {
		if (!property.equals("Keystroke"))
			return;
		// The old keystroke comes from the field because the action already reports the new one.
		bindings.unregister(action, keystroke);
		keystroke = action.getShortcut();
		bindings.register(action, keystroke);
	}
}
