package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public final class SashPane extends Composite {

    public static int computeSashSize(Composite parent) {
        return 3 * ScaleUtil.getDpiFactor(parent);
    }

    private int style;

    private @Nullable Control control;

    public SashPane(Composite parent, int style) {
        super(parent, style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT));
        this.style = style;
    }

    @Override
    public String toString() {
        return (getOrientation() == SWT.HORIZONTAL ? "horizontal" : "vertical") + " sash";
    }

    public int getOrientation() {
        return (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    }

    @Nullable
    public Control getControl() {
        return control;
    }
}
