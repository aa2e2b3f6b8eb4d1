/*
 * Preference page with one avatar checkbox and a restart hint. The checkbox follows UiSettings,
 * while the restart note loads from and saves to the date-format node. PreferencesDialog calls
 * saveSettings twice, first on scratch objects and then on the real ones, so it must not depend on
 * being called only once.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UiSettingsPage implements PageFactory {
    private ControlRef gravatarCheckbox;
    private RestartNote restartNote;

    @Override
    public String getTitle() {
        return "User Interface";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = ControlFactory.createPanel(parent);
        // The trailing asterisk refers to the restart hint below it.
        gravatarCheckbox = new ControlRef("Contact gravatar.com to show author avatars alongside with commit details*", panel);
        restartNote = new RestartNote();
        Control restartPanel = restartNote.createHint("*", "*) these options require an application restart to be applied", panel);

        TableGridLayout layout = TableGridLayout.create(panel);
        layout.addGrowColumn();
        layout.place(gravatarCheckbox.getControl(), layout.addRow(), 0);
        layout.addPixelRow();
        layout.addPixelRow2();
        layout.place(restartPanel, layout.addRow(), 0);

        return panel;
    }

    @Override
    public void configure(@NotNull ButtonGroup group) {
        gravatarCheckbox.addTo(group);
        // Both controls are registered in the same group as the page.
        restartNote.addTo(group);
    }

    public void loadSettings(DateFormatSettings uiNode, UiSettings settings) {
        gravatarCheckbox.setSelected(settings.isLoadGravatars());
        restartNote.load(uiNode);
    }

    public void saveSettings(DateFormatSettings uiNode, UiSettings settings) throws CommandException {
        // The checkbox is written before the restart note, so if the note throws CommandException
        // on the real pass, the avatar flag has already changed.
        settings.setLoadGravatars(gravatarCheckbox.isSelected());
        restartNote.save(uiNode);
    }
}
