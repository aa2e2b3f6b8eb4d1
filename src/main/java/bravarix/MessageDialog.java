/*
 * Base class for message dialogs that show a type icon, a headline, optional details and buttons
 * supplied by a subclass. The constructor tags the shell with a window key or an ignore marker.
 * populateShell then builds the button panel first, because its preferred width sets the message
 * area's width, and lays everything out in a grid. A shortcut copies a plain-text summary, listing
 * visible labels and buttons left to right by their horizontal centers. If setIo is called before
 * the details are built, the details use a styled pane.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import com.miratra.io.TextParser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MessageDialog extends Dialog {
    /* package */static final Logger log = LoggerFactory.getLogger("q.messageDialog");

    /**
     * ERROR and WARNING pass their icon again as overlay, so with large icons enabled MessageType
     * draws the application image over them; the other three types have no overlay.
     */
    public static final MessageType ERROR = new MessageType("error", UiImages.getErrorIcon(), UiImages.getErrorIcon());
    public static final MessageType INFO = new MessageType("info", UiImages.getInfoIcon(), null);
    public static final MessageType QUESTION = new MessageType("question", UiImages.getQuestionIcon(), null);
    public static final MessageType SUCCESS = new MessageType("success", UiImages.getSuccessIcon(), null);
    public static final MessageType WARNING = new MessageType("warning", UiImages.getWarningIcon(), UiImages.getWarningIcon());

    /**
     * When set, the constructor asserts that a window key was given.
     */
    private static boolean debugChecks;

    private final MessageType type;
    private final String headline;
    private final String details;
    private TextParser ioSource /* optional */;
    private ActionListener ioOptions /* optional */;

    /**
     * Matches by identity against the five constants only; any other MessageType instance makes
     * construction fail with ActionException.
     */
    private static String typeName(MessageType type) {
        if (type == WARNING) {
            return "warning";
        } else if (type == INFO) {
            return "info";
        } else if (type == ERROR) {
            return "error";
        } else if (type == QUESTION) {
            return "question";
        } else if (type == SUCCESS) {
            return "success";
        }
        throw new ActionException();
    }

    /** Whether the details text is shown in a scrollable area */
    private boolean useScroll = true;

    /**
     * @param wndKey
     *            optional unique key of window within application. If not specified,
     *            the window is marked to be ignored.
     * @param type
     *            type of dialog, defines the icon.
     */
    protected MessageDialog(@NotNull MessageType type, @Nullable String wndKey, @NotNull String title, @NotNull String headline, @Nullable String details, @NotNull DialogListener2 listener) {
        // The shell is resizable only when DebugFlags.debug is set.
        this(SWT.BORDER | SWT.TITLE | SWT.CLOSE | (DebugFlags.debug ? SWT.RESIZE : 0), type, wndKey, title, headline, details, listener);
    }

    /**
     * @param wndKey
     *            optional unique key of window within application. If not specified,
     *            the window is marked to be ignored.
     * @param type
     *            type of dialog, defines the icon.
     */
    protected MessageDialog(int style, @NotNull MessageType type, @Nullable String wndKey, @NotNull String title, @NotNull String headline, @Nullable String details,
            @NotNull DialogListener2 listener) {
        // typeName runs before any field is assigned, so an unsupported type fails before the
        // shell is configured; SWT.SHEET is added to every style.
        super(style | SWT.SHEET, typeName(type), listener);

        this.type = type;
        this.headline = headline;
        this.details = details;

        if (debugChecks) {
            Assertions.assertNotNull(wndKey);
        }
        Shell shell = getShell();
        // With a key, the shell stores the dialog short code followed by the capitalized key and
        // registers element kinds for headline, details, info and checkboxes; without one the
        // shell is marked to be ignored.
        if (wndKey != null) {
            shell.setData("smartgit.wndKey", ElementKind.dialog.getShortCode() + StringUtil.capitalize(wndKey));
            configureElement(ElementKind.dialogHeadline, ElementMode.add);
            configureElement(ElementKind.dialogFutherInformation, ElementMode.add);
            configureElement(ElementKind.dialogInfo, ElementMode.add);
            configureElement(ElementKind.checkbox, ElementMode.add);
        } else {
            shell.setData("smartgit.wndIgnore", "");
        }
        setTitle(title);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        final ButtonGroup sizeGroup = ButtonGroup.create();
        Composite _rootComposite = ControlFactory.createPanel(shell);
        // The button panel is built before the message area because computeWidth needs its
        // preferred width, and createButton may add buttons to sizeGroup.
        final Control buttonPanel = createButtonPanel(sizeGroup, _rootComposite);
        final Control messagePanel = type.createIcon(_rootComposite);
        final UiMetrics uiMetrics = UiMetrics.getDefault();
        final Insets dialogInsets = uiMetrics.getDialogInsets(_rootComposite);
        final int scale = ScaleUtil.getDpiFactor(_rootComposite);
        // The message area is at least as wide as the button panel minus the icon and a padding of
        // the maximum menu width times the DPI factor.
        Control messageArea = createMessageArea(_rootComposite, computeWidth(buttonPanel, messagePanel, uiMetrics.getMaxMenuWidth() * scale), sizeGroup);

        // Applied only after every button, including any created while building the message area,
        // has joined the group.
        sizeGroup.apply();
        // Both grids have five columns (left inset, auto, pixel fill, grow, right inset) and five
        // rows (top inset, grow, a fixed gap of the minimum button width times the DPI factor,
        // auto, bottom inset); they differ only in where the button panel is placed.
        if (Platform2.isMac()) {
            final TableGridLayout layout = TableGridLayout.create(_rootComposite);
            layout.addColumn(dialogInsets.left);
            layout.addColumn();
            layout.addPixelFillColumn();
            layout.addGrowColumn();
            layout.addColumn(dialogInsets.right);

            layout.addRow(dialogInsets.top);
            layout.addGrowRow();
            layout.addRow(uiMetrics.getMinButtonWidth() * scale);
            layout.addRow();
            layout.addRow(dialogInsets.bottom);

            layout.place(messagePanel, 1, 1, 1, 1, true, true, false, true);
            layout.place(messageArea, 1, 3);
            layout.place(buttonPanel, 3, 3);
        } else {
            final TableGridLayout layout = TableGridLayout.create(_rootComposite);
            layout.addColumn(dialogInsets.left);
            layout.addColumn();
            layout.addPixelFillColumn();
            layout.addGrowColumn();
            layout.addColumn(dialogInsets.right);

            layout.addRow(dialogInsets.top);
            layout.addGrowRow();
            layout.addRow(uiMetrics.getMinButtonWidth() * scale);
            layout.addRow();
            layout.addRow(dialogInsets.bottom);

            layout.place(messagePanel, 1, 1, 1, 1, true, true, false, true);
            layout.place(messageArea, 1, 3);
            layout.place(buttonPanel, 3, 1, 1, 3);
        }

        // Registers CopyMessageAction, built with the button panel, as a keyboard shortcut on the
        // whole shell.
        KeyBindings.addShortcut(new CopyMessageAction(this, buttonPanel), Descriptor.of(ImageKind.ACCELERATOR_MODIFIER, 67), shell);
    }

    @Override
    protected void focusDefault() {
        // A default button exists only if the subclass's createButton returned one to
        // createButtonPanel.
        Button defButton = getShell().getDefaultButton();
        if (defButton != null) {
            defButton.setFocus();
        } else {
            super.focusDefault();
        }
    }

    /**
     * @param ioSource
     *            Used when creating the details text
     * @param ioOptions
     *            Used together with ioSource
     */
    public void setIo(@NotNull TextParser ioSource, @NotNull ActionListener ioOptions) {
        // Both values are read by createDetailText, so they take effect only if set before the
        // details are built; the styled pane is used only when both are non-null.
        this.ioSource = ioSource;
        this.ioOptions = ioOptions;
    }

    protected final Button createTextButton(String mnemonicText, int style, ButtonRole role, DialogButtons panel, @Nullable ButtonGroup sizeGroup) {
        return createActionButton(new DialogAction(this, mnemonicText, style), role, panel, sizeGroup);
    }

    protected final Button createActionButton(Action action, ButtonRole role, DialogButtons panel, @Nullable ButtonGroup sizeGroup) {
        Button button = panel.createButton(action, role);
        // A null group leaves the button at its own size instead of matching the others.
        if (sizeGroup != null) {
            sizeGroup.add(button);
        }
        return button;
    }

    /**
     * Default implementation with word-wrapped headline and detail text.
     */
    protected Control createMessageArea(Composite parent, int messageWidth, ButtonGroup sizeGroup) {
        // Without details, the headline control alone is the message area.
        if (details == null) {
            return createHeadlineArea(parent);
        }
        final Composite composite = ControlFactory.createPanel(parent);

        final OffsetCounter offsets = new OffsetCounter();
        Control headlineText = createHeadlineArea(composite);
        // Widening to the headline's preferred width keeps the details at least as wide as the
        // headline.
        messageWidth = Math.max(messageWidth, LayoutUtil.getPreferredSize(headlineText).x);
        // createDetailText fills offsets, which then becomes the offset of the single grow column.
        Control detailsText = createDetailText(details, offsets, messageWidth, composite);

        final TableGridLayout layout = TableGridLayout.create(composite);
        layout.addGrowColumn(offsets.getOffset());
        layout.addRow();
        layout.addPixelRow2();
        layout.addGrowRow();

        // The headline goes in row 0 and the details in the growing row 2, with the pixel row
        // between them.
        layout.place(headlineText, 0, 0);
        layout.place(detailsText, 2, 0);
        return composite;
    }

    /**
     * Default implementation: the details text in a scrollable area, or in a wrapping label if scrolling is off.
     */
    protected Control createDetailText(String details, OffsetCounter offsets, int messageWidth, Composite parent) {
        String detailsL = Localizer.translate(details, ElementKind.dialogFutherInformation, parent);
        Font font = UiThread.getFonts().getSystemFont();

        if (!useScroll) {
            Label detailsText = new Label(parent, SWT.WRAP);
            detailsText.setFont(font);
            detailsText.setText(detailsL);
            return detailsText;
        } else {
            final ScrolledComposite scrollComposite = new ClampedScrollComposite(this, parent, SWT.H_SCROLL | SWT.V_SCROLL);
            scrollComposite.setExpandHorizontal(true);
            scrollComposite.setExpandVertical(true);

            final Control detailsContentComposite;
            // The styled pane needs both values from setIo; otherwise a plain label pane is used.
            if (ioSource != null && ioOptions != null) {
                detailsContentComposite = ControlFactory2.createStyledPane(detailsL, font, messageWidth, offsets, scrollComposite, ioSource, ioOptions);
            } else {
                detailsContentComposite = ControlFactory2.createLabelPane(detailsL, font, messageWidth, offsets, scrollComposite);
            }

            scrollComposite.setContent(detailsContentComposite);
            // The initial minimum size is the content's unconstrained preferred size; the resize
            // listener below replaces it.
            scrollComposite.setMinSize(detailsContentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            scrollComposite.setShowFocusedControl(true);
            // The GC exists only to measure the font's line height and is disposed in finally;
            // with a 16-pixel line, one scroll step moves 16 pixels and a page moves 160.
            GC gc = new GC(scrollComposite);
            try {
                gc.setFont(font);
                int lineHeight = gc.getFontMetrics().getHeight();
                ScrollBar bar = scrollComposite.getVerticalBar();
                bar.setIncrement(lineHeight);
                bar.setPageIncrement(lineHeight * 10);
            } finally {
                gc.dispose();
            }
            // On each resize the content is remeasured at the client width, so wrapped text gets
            // its new height and the scroll range matches it.
            scrollComposite.addListener(SWT.Resize, event -> scrollComposite.setMinSize(detailsContentComposite.computeSize(scrollComposite.getClientArea().width, SWT.DEFAULT)));

            return scrollComposite;
        }
    }

    protected Control createHeadlineArea(Composite parent) {
        final Font headlineFont;

        if (!Platform2.isMac() && details == null) {
            headlineFont = UiThread.getFonts().getEmphasizedFont();
        } else {
            headlineFont = UiThread.getFonts().getEmphasizedFont();
        }

        // The base headline width is 250 pixels times the DPI factor; a headline over 80
        // characters with no details doubles it, for example from 500 to 1000 at factor 2.
        int width = 250 * ScaleUtil.getDpiFactor(parent);
        if (details == null && headline.length() > 80) {
            // Give the headline more space
            width = 500 * ScaleUtil.getDpiFactor(parent);
        }

        Shell shell = parent.getShell();
        Composite owner = shell.getParent();
        // For a dialog with a parent shell, the width grows to a third of the monitor under the
        // parent's center, for example 640 on a 1920-pixel monitor, unless it is already wider.
        if (owner != null) {
            // Use at least a third of the width of the area around the owner's center
            Rectangle bounds = owner.getBounds();
            Point center = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
            width = Math.max(width, ScaleUtil.getMonitorBounds(center, owner.getDisplay()).width / 3);
        }

        String headlineL = Localizer.translate(headline, ElementKind.dialogHeadline, parent);
        return ControlFactory2.createTextLabel(headlineL, headlineFont, width, parent);
    }

    void copyToClipboard(Control parent) {
        // The summary is a separator, the title, a separator and the headline, then the details
        // and the button texts, each preceded by a separator when present, and a closing
        // separator; headline and details are the untranslated strings.
        String sep = "---------------------------\n";
        StringBuilder builder = new StringBuilder();
        builder.append(sep);
        String title = getTitle();
        builder.append(title).append("\n");
        builder.append(sep);
        builder.append(headline).append("\n");
        if (details != null) {
            builder.append(sep);
            builder.append(details).append("\n");
        }
        // Only the direct children of parent are listed; their texts are joined by two spaces, for
        // example "[Cancel]  [[OK]]".
        List/* <String> */buttonTexts = collectTexts(parent);
        if (buttonTexts.size() > 0) {
            builder.append(sep);
            boolean isFirst = true;
            for (Iterator iterator = buttonTexts.iterator(); iterator.hasNext(); ) {
                String text = (String) iterator.next();
                if (isFirst == false)
                    builder.append("  ");
                isFirst = false;
                builder.append(text);
            }
            builder.append("\n");
        }
        builder.append(sep);
        ScaleUtil.copyToClipboard(builder.toString(), parent.getDisplay());
    }

    private List/* <String> */collectTexts(Control control) {
        // Anything but a Composite yields an empty list, so copyToClipboard then adds no button
        // line.
        if (!(control instanceof Composite)) {
            return Collections.emptyList();
        }
        Composite composite = (Composite) control;
        Button defButton = getShell().getDefaultButton();
        List/* <IndexPair> */unsorted = new ArrayList();

        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            // Hidden children are skipped, and so is every control that is neither a Label nor a
            // Button.
            if (!child.getVisible()) {
                continue;
            }
            final String text;
            if (child instanceof Label) {
                text = "\"" + ((Label) child).getText() + "\"";
            } else if (child instanceof Button) {
                Button button = (Button) child;
                int style = button.getStyle();
                String buttonText = button.getText();
                // Checkboxes render as "[x] text" or "[ ] text", radios as "(x) text" or "( )
                // text", push buttons as "[text]", and the default button as "[[text]]".
                if ((style & SWT.CHECK) != 0) {
                    boolean isSelected = button.getSelection();
                    text = "[" + (isSelected ? "x" : " ") + "] " + buttonText;
                } else if ((style & SWT.RADIO) != 0) {
                    boolean isSelected = button.getSelection();
                    text = "(" + (isSelected ? "x" : " ") + ") " + buttonText;
                } else {
                    String buttonTextL = "[" + buttonText + "]";
                    if (button == defButton) {
                        buttonTextL = "[" + buttonTextL + "]";
                    }
                    text = buttonTextL;
                }
            } else {
                continue;
            }
            // The horizontal center becomes the sort key, so texts come out left to right: with
            // centers 200 and 300, the control at 200 comes first.
            Rectangle bounds = child.getBounds();
            int centerX = bounds.x + bounds.width / 2;
            unsorted.add(new IndexPair(Integer.valueOf(centerX), text));
        }
        unsorted.sort(new ButtonOrderComparator(this));
        // The sorted pairs are mapped to their text elements in a new list.
        return (List) CollectionUtil.map(unsorted, (Function<IndexPair, String>) l -> (String) l.second, new ArrayList(unsorted.size()));
    }

    private int computeWidth(Control buttonPanel, Control dialogIcon, int unrelatedPadding) {
        Point buttonPanelSize = LayoutUtil.getPreferredSize(buttonPanel);
        Point iconPanelSize = LayoutUtil.getPreferredSize(dialogIcon);

        // Example at DPI factor 1: a 400-pixel button panel, a 48-pixel icon and 32-pixel padding
        // give 320; any result below 250 times the DPI factor is raised to that floor.
        return Math.max(250 * ScaleUtil.getDpiFactor(buttonPanel), buttonPanelSize.x - iconPanelSize.x - unrelatedPadding);
    }

    private Control createButtonPanel(ButtonGroup sizeGroup, Composite composite) {
        DialogButtons buttonPanel = new DialogButtons(composite);
        // The subclass adds its buttons to the panel; a non-null return becomes the shell's
        // default button.
        Button defaultButton = createButton(buttonPanel, sizeGroup);
        if (defaultButton != null) {
            setDefaultButton(defaultButton);
        }
        // The control returned by buildRightLayout, rather than the DialogButtons helper itself,
        // is what populateShell places and what the copy shortcut receives.
        return buttonPanel.buildRightLayout();
    }

    /**
     * Subclasses create their buttons here, normally through createTextButton or
     * createActionButton so that they join sizeGroup, and return the default button or null.
     */
    @Nullable
    protected abstract Button createButton(@NotNull DialogButtons buttonPanel, @NotNull ButtonGroup sizeGroup);
}
