/*
 * Base for panes that hold one control in a zero-margin, single-column GridLayout. The constructor
 * calls the abstract createControl() before subclass constructors have finished. It then sets the
 * text and caps the control's width hint at minWidth. When an OffsetCounter is given, that cap is
 * first raised to the widest single word, which is also reported to the counter.
 */
package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class WrappingComposite<C extends Control> extends Composite {
    private final C content;

    protected abstract C createControl();

    protected abstract void setControlText(String tokenizedText,
            C control);

    protected WrappingComposite(final String text, int minWidth,
            final OffsetCounter counter, final Composite parent) {
        super(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        content = createControl();
        content.setLayoutData(gridData);

        if (counter != null) {
            /*
             * In order to determine if minimal size allows words to be shown on
             * their own line, replace all spaces with carridges.
             */
            setControlText(text.replace(' ', '\n'), content);
            final int minSize = LayoutUtil.computePreferredSize(content).x;
            counter.record(minSize);
            // Example: a widest word of 80 px with minWidth 60 raises the cap to 80.
            minWidth = Math.max(minSize, minWidth);
        }

        setControlText(text, content);
        // The hint is the preferred width of the full text, capped. Text 300 px wide with a cap of
        // 80 gives a hint of 80 and wraps; text 150 px wide with a cap of 200 gives 150.
        gridData.widthHint = Math.min(LayoutUtil
                .computePreferredSize(content).x, minWidth);

        ThemeHelper.setSkinClass("inherit", this);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the pane also disables the inner control.
        content.setEnabled(enabled);
    }
}
