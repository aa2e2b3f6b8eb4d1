/*
 * Page with a checkbox for sending crash footprints, an explanation label and an optional styled
 * footnote. When constructed as recommended, the checkbox is checked and disabled at creation, and
 * setFromChoice never changes it. exportTo always copies the current checkbox state into the given
 * choice. The checkbox exists only after createControl, so configure, setFromChoice, exportTo and
 * getCheckbox must run after it.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks if 'crash footprints' should be sent, and shows an explanation.
 * The checkbox may also be forced to be checked and disabled.
 */
public final class CrashFootprintOption implements PageFactory {
    private final String name;
    private final String footnote;
    private final boolean autoSelect;

    /**
     * Null until createPanel runs.
     */
    private ControlRef checkbox;

    public CrashFootprintOption(@NotNull String description, @Nullable String explanation, boolean recommended)
    {
        this.name = description;
        this.footnote = explanation;
        this.autoSelect = recommended;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        // The empty prefix makes the label start directly with the explanation sentence.
        return createPanel("", parent);
    }

    @Override
    public void configure(@NotNull ButtonGroup buttons) {
        this.checkbox.addTo(buttons);
    }

    @NotNull
    private Control createPanel(String prefix, @NotNull Composite parent) {
        Composite panel = ControlFactory.createPanel(parent);
        this.checkbox = new ControlRef("Send 'crash footprints' after an internal error has occurred", panel);
        if (this.autoSelect) {
            this.checkbox.setSelected(true);
            this.checkbox.setEnabled(false);
        }
        int hintWidth = 400 * ScaleUtil.getDpiFactor(panel);

        TableGridLayout layout = TableGridLayout.create(panel);
        layout.addGrowColumn();
        layout.place(this.checkbox, layout.addRow(), 0);

        layout.addPixelRow2();
        // UserIdentity.getEmail() is read once, at creation, and built into the label text.
        layout.place(ControlFactory2.createLabel(prefix + "A 'crash footprint' contains details about your machine (e.g. version of operating system), " + UserIdentity.getEmail() + "'s version/build number, the JVM state and where the internal error occurred.\n" + "\n" + "It contains NO POTENTIALLY SENSITIVE INFORMATION like user names, email addresses, file contents, file paths or server names.", UiThread.getFonts().getInfoFont(), hintWidth, panel), layout.addRow(), 0);

        // The footnote row and its gap row are added only when an explanation was given.
        if (this.footnote != null) {
            layout.addPixelRow();
            layout.place(ControlFactory2.createStyledPane(this.footnote, UiThread.getFonts().getInfoFont(), hintWidth, panel, HyperlinkClickHandler.DEFAULT), layout.addRow(), 0);
        }
        return panel;
    }

    public void setFromChoice(ReportChoice choice) {
        // Keeps the forced, checked state regardless of the stored choice.
        if (this.autoSelect) {
            return;
        }
        this.checkbox.setSelected(choice.isSelected());
    }

    public void exportTo(MutableReportChoice choice) {
        choice.setSelected(this.checkbox.isSelected());
    }

    @NotNull
    public ControlRef getCheckbox() {
        ControlRef controlRef = this.checkbox;
        return controlRef;
    }
}
