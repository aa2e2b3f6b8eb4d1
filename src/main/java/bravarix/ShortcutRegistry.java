/*
 * Registry for menu actions and their key strokes. The constructor takes the main scheme from the
 * settings and fills the action store from the main menu, then creates the persister that reads
 * and writes through both. populate gives each action its stored key stroke and adds a callback to
 * bindings that looks the stroke up again.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * BravaRix-specific menu and shortcut handling.
 */
public final class ShortcutRegistry implements ActionContributor, SectionLayout {

    final DisposableRegistry bindings = new DisposableRegistry();
    final ActionRegistry store = new ActionRegistry();
    final KeyBindingStore scheme;
    private final BindingStore saver;

    public ShortcutRegistry(
            final ApplicationSettings appSettings) {
        scheme = appSettings.getShortcutSettings().getMainScheme();

        MainMenu.populateMenu(store);

        // The persister reads scheme and store through this object on each call.
        saver = new ShortcutPersister(this);
    }

    @Override
    public @NotNull DisposableRegistry getBindings() {
        return bindings;
    }

    @Override
    public @NotNull ActionContributor asView() {
        return this;
    }

    @Override
    public void populate(final Action action) {
        final ActionId actionId = action.getId();
        // Actions without an id cannot be bound and raise ActionException.
        if (actionId == null) {
            throw new ActionException();
        }

        final Descriptor descriptor = saver.getKeyStroke(actionId);
        action.setKeystroke(descriptor);
        bindings.add(() -> action.setKeystroke(saver.getKeyStroke(actionId)));
    }

    public @NotNull Map getAssignments() {
        return store.getEntries();
    }


    public @NotNull CommandRegistry getResolver() {
        return actionId -> store.getDescriptor((ActionId) actionId);
    }

    public @NotNull BindingStore getSaver() {
        return saver;
    }

    public @NotNull ActionNameProvider getStore() {
        return store;
    }
}
