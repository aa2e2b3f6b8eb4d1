package bravarix;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An abstract base wizard window. It is displayed as a dialog.
 * Subclass must implement {@link #initPages()}.
 */
public abstract class Wizard extends Dialog {
  private static final Logger logger = LoggerFactory.getLogger("q.wizard");

  /**
   * Manages the list of pages and the "current" page.
   */
  private final PageStack pages = new PageStack();
  private final MessagePanel header;
  private final WizardButtons buttons;

  private FocusNotifiable pageHost;

  protected abstract void initPages();

  protected Wizard(final int buttonBar, @NotNull final String title, @NotNull final DialogListener2 context) {
    this(buttonBar, title, null, context);
  }

  protected Wizard(final int buttonBar, @NotNull final String title, @Nullable final Image icon, @NotNull final DialogListener2 context) {
    super(buttonBar, title, context);

    header = new MessagePanel(null, null, icon, getShell());
    final Action backAction = new BackAction2(this);
    backAction.setName(Messages.backLabel());
    final Action forwardAction = new NextAction(this);
    forwardAction.setName(Messages.nextLabel());
    final UrlButtonAction finishAction = new UrlButtonAction(this, Messages.finishLabel(), -1);
    buttons = new WizardButtons(backAction, forwardAction, finishAction);
  }

  @Override
  protected void populateShell(@NotNull final Shell shell) {
    buildLayout(shell);
  }

  public void show() {
    open(DialogListener.NONE);
  }

  /**
   * Disposes all pages.
   */
  @Override
  protected void onDispose() {
    for (WizardPage page = pages.first(); page != null; page = pages.next(page)) {
      page.dispose();
    }
    super.onDispose();
  }

  @Override
  protected void focusDefault() {
    focusPage(pages.current(), buttons.getDefaultButton());
  }

  @Override
  protected void onClose(final int buttonBar) {
    for (WizardPage page = pages.first(); page != null; page = pages.next(page)) {
      page.beforeClose();
    }
    super.onClose(buttonBar);
  }

  /**
   * Creates the pages, the page host, the button bar, the header and the message panel
   * and places them into a new composite.
   *
   * @param parent the parent composite.
   * @return the content composite with all the widgets created in this method.
   */
  protected final Composite buildLayout(final Composite parent) {
    //Subclasses add pages in initPages()
    initPages();

    final Composite panel = ControlFactory.createPanel(parent);
    pageHost = new FocusNotifiable(panel);
    PageStyle.apply(pageHost);

    pages.setHost(pageHost);
    final Control buttonBar = buttons.createControl(panel);
    final Composite footer = createFooter(panel);

    final Control messagePanel = header.createControl(panel);

    activatePage(pages.first());

    final UiMetrics metrics = UiMetrics.getDefault();
    final Insets insets = metrics.getDialogInsets(panel);
    final int scaleVal = ScaleUtil.getDpiFactor(panel);

    final TableGridLayout gridLayout = TableGridLayout.create(panel);
    gridLayout.addColumn();
    gridLayout.addColumn(insets.left);
    gridLayout.addGrowColumn();
    gridLayout.addColumn(insets.right);
    gridLayout.addRow();
    gridLayout.addRow(insets.top);
    gridLayout.addRow(6 * scaleVal);
    gridLayout.addFillRow();
    gridLayout.addRow(metrics.getVerticalSpacing() * scaleVal);
    gridLayout.addRow();
    gridLayout.addRow(insets.bottom);

    gridLayout.place(footer, 0, 0, 4, 1);
    gridLayout.place(messagePanel, 0, 1, 1, 3);
    gridLayout.place(pageHost, 3, 2);
    gridLayout.place(buttonBar, 5, 2);

    return panel;
  }

  @NotNull
  public final WizardButtons getButtonBar() {
    final WizardButtons result = this.buttons;
    return result;
  }

  @NotNull
  public final WizardPage getCurrentPage() {
    final WizardPage result = pages.current();
    return result;
  }

  public void setHeaderText(@Nullable final String headerText) {
    header.setHeadline(headerText);
  }

  public final boolean hasPage(final WizardPage page) {
    return pages.contains(page);
  }

  /**
   * Shows the specified page {@code page} as the current visible page and focuses it.
   *
   * @param page which page to display
   */
  protected final void showPage(final WizardPage page) {
    activatePage(page);
    focusPage(page, buttons.getDefaultButton());
  }

  /**
   * Switches the page content, updates page title and description.
   */
  public final void setContent(@NotNull final Control control, final String pageTitle, final String pageDescr) {
    pageHost.show(control);

    header.setHeadline(pageTitle);
    header.setInfo(pageDescr);
  }

  /**
   * Completes the wizard and closes the dialog.
   */
  public final void finish() {
    beforeFinish();
    close(2);
  }

  /**
   * Called before closing the dialog by {@link #finish()}.
   */
  protected void beforeFinish() {
  }

  /**
   * Switches to the page following the current page.
   *
   * @see WizardPage
   */
  public final void next() {
    UiThread.assertUiThread();

    final WizardPage nextPage = findNextPage();
    if (nextPage == null) {
      logger.error("There is no next page. Current page: " + getCurrentPage().getTitle());
      return;
    }
    showPage(nextPage);
  }

  /**
   * Activates current page again.
   */
  public final void refresh() {
    showPage(pages.current());
  }

  @NotNull
  public Control createPageControl(@NotNull final WizardPage page) {
    final Control pageControl = pages.getControl(page);
    return pageControl;
  }

  final void registerPage(@NotNull final WizardPage page) {
    pages.add(page);
  }

  /**
   * Shows a short message in the wizard panel.
   *
   * @param message shown text
   * @param error   is the text representing an error
   */
  void showMessage(@Nullable final String message, final boolean error) {
    logger.debug("message (" + error + toString() + "): " + message);
    header.setError(message);

    buttons.setError(error);
  }

  /**
   * Creates the component of the given factory inside the page host.
   */
  @NotNull
  final Control createComponent(@NotNull final ComponentFactory componentFactory) {
    final Control component = (Control) componentFactory.createComponent(pageHost);
    PageStyle.apply(component);
    return component;
  }

  /**
   * Shows the page at the given position.
   */
  protected void goToPage(final int index) {
    WizardPage page = pages.first();
    for (int i = 0; i < index && page != null; i++) {
      page = pages.next(page);
    }
    showPage(page);
  }

  public void back() {
    showPage(pages.previous(pages.current()));
  }

  @Nullable
  private WizardPage findNextPage() {
    return pages.next(pages.current());
  }

  @Nullable
  private WizardPage findPreviousPage() {
    return pages.previous(pages.current());
  }

  private void activatePage(@NotNull final WizardPage newPage) {
    logger.debug("Showing page: " + newPage.getTitle());
    pages.current().onHide();
    newPage.beforeShow();
    setContent(createPageControl(newPage), newPage.getTitle(), newPage.getDescription());
    pages.setCurrent(newPage);
    newPage.onShow();
    updateButtons(newPage);
  }

  /**
   * Updates the buttons for the newly shown page.
   */
  private void updateButtons(@NotNull final WizardPage currentPage) {
    buttons.setBackEnabled(pages.previous(currentPage) != null);
    buttons.setNextEnabled(hasNext());
  }

  /**
   * @return whether there is a page after the current one.
   */
  final boolean hasNext() {
    return pages.next(pages.current()) != null;
  }

  final void validateCurrentPage() {
    getCurrentPage().validate();
  }

  final void completeCurrentPage() {
    getCurrentPage().complete();
  }

  /**
   * Moves focus to the focus control of the given page or alternatively to the specified button.
   */
  private void focusPage(@NotNull final WizardPage page, @Nullable final Button button) {
    if (button != null) {
      setDefaultButton(button);
    }
    Control t = page.getFocusControl();
    if (t == null) {
      t = ScaleUtil.findFocusable(createPageControl(page));
    }
    if (t == null) {
      t = button;
    }
    if (t != null) {
      t.setFocus();
    }
  }

  /**
   * Creates and initializes the dialog footer composite.
   */
  private Composite createFooter(final Composite parent) {
    final Composite composite = ControlFactory.createPanel(parent);

    final Color color = composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    ThemeHelper.setSkinClass("wizard", composite);
    composite.setBackground(color);

    //Border lines at the bottom and the right side
    final Listener handler = event -> {
      final Point size = composite.getSize();

      final Color borderColor = ThemeHelper.findColor("wizard.border", event.display);
      if (borderColor != null) {
        event.gc.setBackground(borderColor);
      }

      event.gc.fillRectangle(0, size.y - 2, size.x - 2, 1);
      event.gc.fillRectangle(size.x - 2, 0, 1, size.y - 1);
    };
    composite.addListener(SWT.Paint, handler);

    final Insets insets = UiMetrics.getDefault().getDialogInsets(composite);
    final TableGridLayout gridLayout = TableGridLayout.create(composite);
    gridLayout.addRow(insets.top);
    gridLayout.addRow();
    gridLayout.addColumn(insets.left);
    gridLayout.addColumn();
    gridLayout.addPixelColumn();

    final WizardBackground wizardBackground = new WizardBackground(color, pages, composite);

    gridLayout.place(wizardBackground, 1, 1);
    return composite;
  }
}
