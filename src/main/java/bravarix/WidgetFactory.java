/*
 * Creates toolbars and the WidgetFactory that fills them. Each factory wraps either a native SWT
 * ToolBar or a CustomToolBar, and createSink picks the matching sink for builders and populators.
 * Settings read once at class load choose between custom and native toolbars. Shell toolbars use
 * shell mode, which is passed to every sink both as textRequired and as a second flag.
 */
package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

public class WidgetFactory {
    /**
     * Read once when the class loads; later changes to these settings do not affect toolbars.
     */
    private static final boolean ownToolbar = Settings.getBoolean(
            "ui.toolbar.own", true);
    /**
     * Defaults to the "ui.toolbar.own" setting.
     */
    public static final boolean ownShellToolbar = Settings.getBoolean(
            "ui.toolbar.own.shell", Settings.getBoolean("ui.toolbar.own", true));
    /**
     * The vertical custom toolbar is on by default exactly when ownToolbar is.
     */
    private static final boolean verticalToolbar = Settings.getBoolean(
            "ui.toolbar.own.vertical", ownToolbar);

    @NotNull
    public static WidgetFactory create(@NotNull final Shell shell) {
        // Uses a custom shell toolbar when enabled; otherwise it reuses the shell's own native
        // toolbar, creating a flat one if the shell has none.
        if (ownShellToolbar) {
            final CustomToolBar toolbar = new CustomToolBar(shell, true, true,
                    true);
            ThemeHelper.setSkinClass("shell", toolbar);

            return new WidgetFactory(toolbar, true);
        }

        ToolBar toolbar = shell.getToolBar();
        if (toolbar == null)
            toolbar = new ToolBar(shell, SWT.FLAT);
        ThemeHelper.setSkinClass("shell", toolbar);

        return new WidgetFactory(toolbar, true);
    }

    /**
     * Version of {@link #createToolBar(Composite, ToolBarBuilder)} that adds
     * the given actions.
     */
    @NotNull
    public static Control createToolBar(@NotNull final Composite parent,
            @NotNull final Action... items) {
        // The builder adds the actions in the given order, and each one still goes through the
        // filtering in ToolBarSink.addItem.
        return createToolBar(parent, new ToolBarBuilder() {
            @Override
            public void build(@NotNull final ToolBarSink sink) {
                for (final Action action : items)
                    sink.addItem(action);
            }
        });
    }

    @NotNull
    public static Control createToolBar(@NotNull final Composite parent,
            final ToolBarBuilder builder) {
        /*
         * flags below mean:
         * flat (no relief)
         * no focus
         * vertical
         */
        final Composite result = verticalToolbar ? new CustomToolBar(parent,
                false, false, true) : new ToolBar(parent, SWT.FLAT | SWT.NO_FOCUS
                | SWT.VERTICAL);

        // Non-shell mode means text is not required, so icon-only actions are kept.
        final WidgetFactory factory = new WidgetFactory(result, false);
        factory.buildWith(builder);

        return factory.getControl();
    }

    private final Control control;
    private final boolean shellMode;

    private WidgetFactory(final Control control, final boolean shellMode) {
        this.control = control;
        this.shellMode = shellMode;
    }

    public Control getControl() {
        return control;
    }

    public void setMenu(@NotNull final ItemPopulator populator, @NotNull final ItemFilter filter) {
        populator.populate(createSink(shellMode), filter);
    }

    public void buildWith(@NotNull final ToolBarBuilder populator) {
        populator.build(createSink(shellMode));
    }

    public void setVisible(final boolean visible) {
        control.setVisible(visible);
    }

    @NotNull
    private ToolBarSink createSink(final boolean textRequired) {
        // This class only ever creates ToolBar and CustomToolBar controls, so anything that is not
        // a ToolBar is cast to CustomToolBar.
        return control instanceof ToolBar ? (ToolBarSink) new NativeToolBarSink(
                (ToolBar) control, textRequired, shellMode)
                : new CustomToolBarSink((CustomToolBar) control, textRequired,
                        shellMode);
    }
}
