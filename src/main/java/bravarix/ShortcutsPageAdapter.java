/*
 * Routes key binding page messages to the KeyboardShortcutsPage that owns this adapter.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

class ShortcutsPageAdapter extends KeyBindingsPage {
  final KeyboardShortcutsPage page;

  ShortcutsPageAdapter(KeyboardShortcutsPage page, Map<Descriptor, String> platformShortcuts, CommandRegistry commandRegistry, BindingStore bindingStore, ActionContext context) {
    super(platformShortcuts, commandRegistry, bindingStore, context);
    this.page = page;
  }

  @Override protected void setMessage(@Nullable String message) {
    // Before the page's control exists there is no label, so the message is stored for
    // createControl to show.
    if (page.descriptionLabel == null) {
      page.description = message;
    } else {
      page.descriptionLabel.setText(StringUtil.nullToEmpty(message));
    }
  }
}
