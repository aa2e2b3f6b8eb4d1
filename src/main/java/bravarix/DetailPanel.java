/*
 * Abstract panel that shows commit or file details as read-only styled text beside an avatar, with
 * the text supplied by a subclass through buildContent. The constructor registers the panel with
 * its PanelAligner, whose alignPanels calls computeHeight to rebuild the text and then resize to
 * apply the height. Link clicks in the text go to a DetailPanelListener, which sets
 * expandRequested and realigns, so expanding or collapsing the message always passes through
 * computeHeight. createControl must run before computeHeight or resize, since both use the widgets
 * it creates.
 */
package bravarix;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DetailPanel {
    private final GravatarImageCache context;
    private final Context settings;
    final PanelAligner layout;
    private final String title;

    private Composite container;
    private StyledText textView;
    private AvatarWidget header;

    /**
     * Holds the expanded state currently shown, while expandRequested holds the wish set by link
     * clicks; the two differ only while a toggle waits for the next computeHeight.
     */
    private boolean expanded;
    boolean expandRequested;

    /**
     * Returns null to leave the text unchanged; the flag is true only while an expand or collapse
     * request is still pending.
     */
    @Nullable
    protected abstract ContentResult buildContent(NoticeBuilder notice, boolean expand);

    public static StyledText createTextView(Composite parent) {
        StyledText control = new StyledText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        control.setAlwaysShowScrollBars(false);
        control.setBackground(parent.getBackground());
        // A single tab stop, 50 pixels times the DPI factor, lines the values up after labels such
        // as Commit and Message; at factor 2 it sits at 100 pixels.
        control.setTabStops(new int[]{50 * ScaleUtil.getDpiFactor(parent)});
        control.setEditable(false);
        return control;
    }

    /**
     * Writes a Commit line with the short id, the author, the formatted date and the refs,
     * skipping each part that is null. If msg is given, a Message line rendered by linkAction
     * follows.
     */
    public static void appendCommitInfo(@NotNull Context settings, @Nullable GitOid t, @Nullable PersonIdentity personIdentity, @Nullable String msg, @Nullable FileResult refs, @NotNull NoticeBuilder builder, @NotNull LinkAction linkAction) {
        ColorValue textColor = new ColorValue("table.auxiliary.foregroundDark");
        builder.appendStyled("Commit", textColor);
        builder.append("\t");
        if(t != null) {
            builder.append(ShortIds.shortId(t));
        }

        if(personIdentity != null) {
            builder.appendStyled(" by", textColor);
            builder.append(" ");
            builder.append(personIdentity.getName());
            builder.appendStyled(" at ", textColor);
            builder.append(settings.getSettings()
                                   .getDateFormat()
                                   .format(personIdentity.getWhen()));
        }

        if(refs != null && refs.size() >= 1) {
            // Each flattened entry is cast to CommitRef and the short names are joined with
            // commas; if the result has more entries, the text of BlameModel.moreItem follows.
            String refsString = (String) FileResult.flatten(refs)
                                          .stream()
                                          .map(r -> ((CommitRef) r).getShortName())
                                          .collect(Collectors.joining(", "));
            builder.appendStyled(" on ", textColor);
            builder.append(refsString);
            if(refs.hasMore()) {
                builder.appendStyled(" " + BlameModel.moreItem.getText(), textColor);
            }
        }

        if(msg != null) {
            builder.appendNewlines(1);
            builder.appendStyled("Message", textColor);
            builder.append("\t");
            linkAction.execute(msg, builder);
        }
    }

    protected DetailPanel(@NotNull GravatarImageCache context, @NotNull Context settings, @NotNull PanelAligner layout, @NotNull String title) {
        this.context = context;
        this.settings = settings;
        this.layout = layout;
        this.title = title;
        layout.addPanel(this);
    }

    public final Composite createControl(Composite parent) {
        container = ControlFactory.createPanel(parent);
        textView = createTextView(container);
        header = new AvatarWidget(context, GravatarImageCache.AVATAR_SIZE, container);
        TableGridLayout manager = TableGridLayout.create(container, true);
        manager.addGrowRow();
        manager.place(this.header.getControl(), 0, manager.addFillColumn(), 1, 1, true, true, false, false);
        manager.addPixelColumn();
        manager.place(textView, 0, manager.addGrowColumn());
        ActionListener listener = createLayoutListener();
        LinkTooltipListener.install(textView, listener);
        // Fills the text once; the returned height is not used here.
        computeHeight();
        return container;
    }

    public final int computeHeight() {
        RichTextBuilder builder = new RichTextBuilder();
        ContentResult result = buildContent(builder, expanded != expandRequested);
        if(result != null) {
            // The request becomes the shown state only when content was built; on null the toggle
            // stays pending.
            expanded = expandRequested;
            if(this.header != null) {
                header.setIdentity((String)result.name, (String)result.email);
            }

            String msg = StringUtil.nullToEmpty((String)result.message).trim();
            LinkAction linkAction = (LinkAction)result.link;
            String abbr = CommitMessages.shortenShort(msg);
            // When shortenShort returns something shorter, Msg is followed by a [+] link with key
            // expand or, once expanded, a [-] link with key inflate.
            boolean truncated = abbr.length() < msg.length();

            // the full message is shown only when it was shortened and the panel is expanded
            boolean finalTruncated = truncated && expanded;
            builder.appendNewlines(1);
            ColorValue textColor = new ColorValue("table.auxiliary.foregroundDark");
            builder.appendStyled("Msg", textColor);
            if(truncated) {
                builder.appendStyled(" [", textColor);
                if(finalTruncated) {
                    builder.appendLinked("-", "inflate");
                }
                else {
                    builder.appendLinked("+", "expand");
                }

                builder.appendStyled("]", textColor);
            }

            builder.append("\t");
            if(finalTruncated) {
                linkAction.execute(msg, builder);
            }
            else {
                linkAction.execute(abbr, builder);
            }

            builder.applyTo(textView);
        }

        // Height is measured at the current width: expanded shows the content up to ten lines,
        // collapsed always four lines. With line height 15 and content 200 pixels high, that gives
        // 150 and 60.
        Point size = this.textView.computeSize(this.textView.getSize().x, -1);
        int lineHeight = this.textView.getLineHeight();
        int maxHeight = Math.min(size.y, lineHeight * 10);
        return this.expanded ? maxHeight : lineHeight * 4;
    }

    /**
     * A non-root path shows its parent directory with a slash (empty for a top-level file) and
     * then the name in bold. A null or root path shows the title in angle brackets. Commit info
     * without a message follows in both cases.
     */
    protected final void appendFileInfo(@Nullable RepoPath path, @Nullable GitOid t, @Nullable PersonIdentity personIdentity, @Nullable FileResult refs, @NotNull NoticeBuilder builder) {
        builder.appendStyled("File", new ColorValue("table.auxiliary.foregroundDark"));
        builder.append("\t");
        if(path != null && !path.isRoot()) {
            RepoPath parent = path.requireParent();
            builder.append(parent.isRoot() ? "" : parent.getRelativeString() + "/");
            builder.appendBoldText(path.getName());
            builder.appendNewlines(1);
        }
        else {
            builder.append("<" + this.title + ">");
        }

        builder.appendNewlines(1);
        appendCommitInfo(this.settings, t, personIdentity, null, refs, builder, LinkAction.DEFAULT);
    }

    protected final void resize(int height) {
        // The layout is asked to redo itself only while the container is visible.
        LayoutUtil.setPreferredSize(this.textView, new Point(10, height));
        if(!this.container.isVisible()) return;

        this.container.requestLayout();
    }

    private ActionListener createLayoutListener() {
        return new DetailPanelListener(this);
    }
}
