package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The radio buttons of a RadioGroupField: the first one starts selected, select() moves the
 * selection quietly, and a button the user selects runs the listeners.
 */
final class RadioSelection {
    private final RadioGroup group = new RadioGroup();
    private final List<Button> buttons = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    @NotNull
    Button createButton(@NotNull String text, @NotNull Composite parent) {
        final Button button = ControlFactory.createRadioButton(text, group, parent);
        button.setSelection(buttons.isEmpty());
        buttons.add(button);
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                for (Runnable listener : new ArrayList<>(listeners)) {
                    listener.run();
                }
            }
        });
        return button;
    }

    void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    void select(@NotNull Button button) {
        for (Button b : buttons) {
            b.setSelection(b == button);
        }
    }
}
