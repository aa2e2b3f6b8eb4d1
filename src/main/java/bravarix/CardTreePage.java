package bravarix;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.miratra.app.gui.theme.ThemeHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that has a tree on the left to switch between pages.
 */
public abstract class CardTreePage extends ShellDialog {
  final Map itemsByCard = new HashMap<>();
  private final TableModel searchField = TableModel.createDefault();
  /**
   * Saves the last selection in the tree for loading it on the next dialog show.
   */
  private final ResultCallback2 selectionStore;

  /**
   * Holds the widget of the selected card.
   */
  private FocusNotifiable cardStack;
  private Label titleLabel;
  Tree tree;
  private Card pendingCard;

  protected CardTreePage(final int style, @NotNull final String title, @NotNull final ResultCallback2 selectionStore, @NotNull final DialogListener2 context) {
    super(style, title, context);
    this.selectionStore = selectionStore;
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull final Composite parent) {
    final Composite panel = ControlFactory.createPanel(parent);
    final Control filterField = searchField.buildControl("Search", panel);

    final int style = SWT.BORDER | SWT.SINGLE
        | (NodeTree.fullSelection ? SWT.FULL_SELECTION : 0);
    tree = new Tree(panel, style);

    //The card stack displays the selected card
    cardStack = new FocusNotifiable(panel);
    createPageContent(cardStack);

    LayoutUtil.configureTree(tree);
    final Listener selectCardHandler = event -> {
      if (event.type == SWT.EraseItem) {
        ScaleUtil.adjustEraseEvent(event);
        ScaleUtil.paintBackground(event);
      } else if (event.type == SWT.Selection) {
        final TreeItem item = getSelectedItem();
        if (item != null) {
          selectCard(getCard(item));
        }
      }
    };
    tree.addListener(SWT.Selection, selectCardHandler);

    //Paint the items only if the theme defines a color for them
    if (ThemeHelper.findControlColor(ScaleUtil.selectionBackgroundKey(true), tree) != null) {
      tree.addListener(SWT.EraseItem, selectCardHandler);
    }

    //Header
    titleLabel = ControlFactory.createLabel("Page title", SWT.WRAP, panel);
    titleLabel.setFont(UiThread.getFonts().getEmphasizedFont());

    cardStack.addSelectionListener(control -> {
      final TreeItem item = (TreeItem) Assertions.notNull(itemsByCard.get(control));
      if (selectItem(item)) {
        tree.showItem(item);
      }
    });

    if (pendingCard != null) {
      selectCard(pendingCard);
      pendingCard = null;
    }

    final TableGridLayout leftGrid = new TableGridLayout(panel);
    leftGrid.addFillColumn();
    leftGrid.place(filterField, leftGrid.addRow(), 0);
    leftGrid.addPixelRow();
    leftGrid.place(tree, leftGrid.addFillRow(), 0);

    final TableGridLayout dialogGrid = TableGridLayout.create(panel);
    dialogGrid.addColumn();
    dialogGrid.addColumn(6 * ScaleUtil.getDpiFactor(panel));
    dialogGrid.addFillColumn();
    dialogGrid.addRow();
    dialogGrid.addPixelRow();
    dialogGrid.addFillRow();
    dialogGrid.place(leftGrid, 0, 0, 3, 1);
    dialogGrid.place(titleLabel, 0, 2);
    dialogGrid.place(cardStack, 2, 2);

    //Keyboard shortcut
    final Action searchAction = new FocusAction(this, filterField);
    KeyBindings.addShortcut(searchAction, Descriptor.of(ImageKind.ACCELERATOR_MODIFIER, 70), parent.getShell());

    final TreeFilterListener treeFilterListener = new TreeFilterListener(this, parent.getDisplay());
    searchField.addTextChangeListener(() -> treeFilterListener.accept(searchField.getText()));

    return panel;
  }

  /**
   * Implementors create the pages inside {@code parent}.
   */
  protected abstract void createPageContent(@NotNull final Composite parent);

  @Override
  protected void focusDefault() {
    //Focus the tree on macOS, else the visible card
    ScaleUtil.focusControl(Platform2.isMac() ? tree : (Control) Assertions.notNull(cardStack.getVisibleControl()));
  }

  @Override
  protected void onClose(final int buttonBar) {
    final TreeItem selectedItem = getSelectedItem();
    if (selectedItem != null) {
      selectionStore.set(getCard(selectedItem).getLabel());
    }
    super.onClose(buttonBar);
  }

  /**
   * Adds the specified card to the tree.
   *
   * @param control the card
   * @param title   the card title
   * @param parent  the parent card
   * @return created card item
   */
  @NotNull
  private Card addCard(@NotNull final Control control, @NotNull final String title, @Nullable final Card parent) {
    final Card card = createCardItem(control, title, parent);
    if (pendingCard == null) {
      pendingCard = card;
    }
    final String lastSelection = (String) selectionStore.get();
    if (lastSelection != null && Objects.equals(lastSelection, card.getLabel())) {
      pendingCard = card;
    }
    return card;
  }

  @NotNull
  protected final Card addPage(@NotNull final PageFactory pageFactory, @Nullable final Card parent, @NotNull final Composite parentComposite) {
    //Create the page control and let the page configure its button group
    final Control control = pageFactory.createControl(parentComposite);
    final ButtonGroup context = ButtonGroup.create();
    pageFactory.configure(context);
    context.finish();

    return addCard(control, pageFactory.getTitle(), parent);
  }

  /**
   * Selects the specified card and displays it to the user.
   */
  private void selectCard(final Card card) {
    final Control control = card.control;
    if (control == null) {
      return;
    }

    selectItem(card.item);
    cardStack.show(control);
    titleLabel.setText(Localizer.translateRequired(card.getLabel(), ElementKind.cardLabel, tree));
  }

  /**
   * @param item the tree item to select.
   * @return {@code true} if the selection was changed.
   */
  private boolean selectItem(final TreeItem item) {
    //Don't call setSelection if the item is already selected
    final TreeItem[] selection = tree.getSelection();
    if (selection.length == 1 && selection[0] == item) {
      return false;
    }
    tree.setSelection(item);
    return true;
  }

  /**
   * @return the selected tree item, or {@code null} if not exactly one item is selected.
   */
  @Nullable
  private TreeItem getSelectedItem() {
    final TreeItem[] selection = tree.getSelection();
    return selection.length == 1 ? selection[0] : null;
  }

  private Card createCardItem(final Control control, final String label, @Nullable final Card parent) {
    TreeItem item;
    if (parent != null) {
      final TreeItem parentItem = parent.item;
      item = new TreeItem(parentItem, SWT.NONE);
      if (parentItem.getItemCount() == 1) {
        parentItem.setExpanded(true);
      }
    } else {
      item = new TreeItem(tree, SWT.NONE);
    }

    item.setText(Localizer.translateRequired(label, ElementKind.cardLabel, tree));

    final Card card = new Card(control, label, item);

    item.setData("card", card);
    itemsByCard.put(card.control, item);
    return card;
  }

  final Card getCard(final TreeItem item) {
    return (Card) item.getData("card");
  }

}
