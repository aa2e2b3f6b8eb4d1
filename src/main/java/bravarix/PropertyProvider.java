/*
 * Exposes the owning dialog's property list as an item source and opens a PropertyEditDialog when
 * an action runs on a property.
 */
package bravarix;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class PropertyProvider implements ItemProvider<Property> {
    PropertyProvider(PropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public List<Property> getSource() {
        return owner.properties;
    }

    @Override
    public void pickProperty(ItemSelection selection, @Nullable Property item, Consumer<Property> whenPicked) {
    }

    @Override
    public void runPropertyAction(Property property, ItemSelection selection, Runnable whenChanged) {
        // The RunnableTask runs whenChanged from its onConfirm, so the caller learns of a change
        // only through that task.
        new PropertyEditDialog(property, owner.parentShell)
                .open(new RunnableTask(this, whenChanged));
    }

    final PropertiesDialog owner;
}
