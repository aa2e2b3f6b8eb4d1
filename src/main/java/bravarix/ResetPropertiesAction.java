/*
 * Resets the selected properties after a confirmation dialog; the action is only accepted when the
 * table has a selection.
 */
package bravarix;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ResetPropertiesAction extends ActionBase<Row> {
    ResetPropertiesAction(PropertiesDialog owner, Row table) {
        super(table);
        this.owner = owner;

        // label & icon
        setText(Messages.localize("Reset"));
        setKeystroke(Descriptor.of(ImageKind.ACCELERATOR_MODIFIER, 90));

        updateState();
    }

    @Override
    protected boolean accept(@NotNull Row row) {
        return super.accept(row) && row.getSelectedCount() > 0;
    }

    @Override
    protected void handleAction(@NotNull Row table) {
        Set<Property> properties = table.getSelectedItems();
        // An empty selection returns without opening a dialog.
        if (properties.isEmpty()) {
            return;
        }

        int size = properties.size();
        String message;
        String details;
        // One property is named in a singular message, while more use the count, so three selected
        // properties give reset 3 system properties.
        if (size == 1) {
            Property property = properties.iterator().next();
            message = "Do you want to reset property '" + property.getName() + "' to its default?";
            details = "The new value will be active after restarting " + UserIdentity.getEmail() + ".";
        } else {
            message = "Do you want to reset " + size + " system properties to their defaults?";
            details = "The new values will be active after restarting " + UserIdentity.getEmail() + ".";
        }
        // Nothing is reset here: the ApplyTask receives the selected set and is handed to the
        // confirmation dialog's open.
        new ConfirmDialog2("scPropertiesReset", "Reset Properties", message, details, "Reset", false, owner.parentShell)
                .open(new ApplyTask(this, properties));
    }

    final PropertiesDialog owner;
}
