/*
 * Defines action identifiers for copy, search, go-to-line, syntax and view settings. Each group
 * has an add method that places its actions into an action structure and a register method that
 * gives them labels, categories and default key bindings. Search also has a bind method that
 * attaches the implementing actions. All three kinds of method use the same identifiers, so a
 * caller adding, registering and binding a group must use the same identifiers and flags for each.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public final class EditActions {
  public static final ActionId UNDO = ActionId.of("edit-undo");
  public static final ActionId REDO = ActionId.of("edit-redo");
  public static final ActionId CUT = ActionId.of("edit-cut");
  public static final ActionId COPY = ActionId.of("edit-copy");
  public static final ActionId PASTE = ActionId.of("edit-paste");

  public static final ActionId SET_SYNTAX = ActionId.of("set-syntax");
  /**
   * SHOW_LINE_NUMBERS and SEARCH_REPLACE are private, so other code reaches them only through the
   * add and register methods here.
   */
  private static final ActionId SHOW_LINE_NUMBERS = ActionId.of("show-line-numbers");

  public static final ActionId GOTO_LINE = ActionId.of("goto-line");
  public static final ActionId SEARCH_FIND       = ActionId.of("search-find");
  public static final ActionId SEARCH_NEXT       = ActionId.of("search-next");
  public static final ActionId SEARCH_PREVIOUS   = ActionId.of("search-previous");
  private static final ActionId SEARCH_REPLACE = ActionId.of("search-replace");

  public static final ActionId VIEW_REMEMBER_AS_DEFAULT    = ActionId.of("view-remember-as-default");
  public static final ActionId VIEW_SETTINGS = ActionId.of("view-settings");

  public static void addCopy(ActionStructure structure, ActionBuilderFactory factory, ActionNameProvider s) {
    structure.addAction(COPY, s, factory);
  }

  public static void registerCopy(ActionRegistry actionRegistry) {
    // Copy gets one default binding: the accelerator modifier with C.
    actionRegistry.register(COPY, FindReplaceStrings.getCopy()).
        setDefault(ImageKind.ACCELERATOR_MODIFIER, 'C');
  }

  public static void addSearch(ActionStructure structure, boolean showTablePanel, ActionBuilderFactory factory, ActionNameProvider s) {
    structure.addAction(SEARCH_FIND, s, factory);
    structure.addAction(SEARCH_NEXT, s, factory);
    structure.addAction(SEARCH_PREVIOUS, s, factory);
    // Replace is added only with the table panel shown; registerSearch and bindSearch take the
    // same flag, and passing the same value keeps an added replace action registered and bound.
    if (showTablePanel) {
      structure.addAction(SEARCH_REPLACE, s, factory);
    }
  }

  public static void registerSearch(boolean showTablePanel, ActionRegistry actionRegistry) {
    actionRegistry.register(SEARCH_FIND, FindReplaceStrings.getFindLabelWithMnemonic()).
        setDefault(ImageKind.ACCELERATOR_MODIFIER, 'F');
    // setDefaults takes two bindings: next gets F3 alone and the accelerator modifier with G, and
    // previous adds Shift to both.
    actionRegistry.register(SEARCH_NEXT, FindReplaceStrings.getFindNext()).
        setDefaults(0, SWT.F3, ImageKind.ACCELERATOR_MODIFIER, 'G');
    actionRegistry.register(SEARCH_PREVIOUS, FindReplaceStrings.getFindPrevious()).
        setDefaults(SWT.SHIFT, SWT.F3, ImageKind.ACCELERATOR_MODIFIER | SWT.SHIFT, 'G');
    if (showTablePanel) {
      actionRegistry.register(SEARCH_REPLACE, FindReplaceStrings.getFindAndReplaceLabel()).
          setDefault(ImageKind.ACCELERATOR_MODIFIER, 'R');
    }
  }

  /**
   * Registers the copy, search and go-to-line groups. Search is registered with the flag false, so
   * replace is never registered here. The label becomes a category only for go-to-line; copy and
   * search get none.
   */
  public static void registerPrimaryActions(@Nullable String label, ActionRegistry actionRegistry) {
    registerCopy(actionRegistry);
    registerSearch(false, actionRegistry);
    registerGotoLine(label, actionRegistry);
  }

  public static void registerSecondaryActions(@Nullable String label, ActionRegistry actionRegistry) {
    registerSyntaxActions(label, actionRegistry);
    registerViewSettings(label, actionRegistry);
  }

  public static void addGotoLine(ActionStructure structure, ActionBuilderFactory factory, ActionNameProvider s) {
    structure.addAction(GOTO_LINE, s, factory);
  }

  public static void registerGotoLine(@Nullable String label, ActionRegistry actionRegistry) {
    // Go-to-line defaults are Ctrl+G and Command+J, with no accelerator-modifier form.
    actionRegistry.register(GOTO_LINE, FindReplaceStrings.getGoToLineLabel()).
        setCategory(label).
        setDefaults(SWT.CTRL, 'G', SWT.COMMAND, 'J');
  }

  public static void addSyntaxActions(ActionStructure structure, ActionBuilderFactory factory, ActionNameProvider s) {
    structure.addAction(SET_SYNTAX, s, factory);
    structure.addAction(SHOW_LINE_NUMBERS, s, factory);
  }

  public static void registerSyntaxActions(@Nullable String label, ActionRegistry actionRegistry) {
    actionRegistry.register(SET_SYNTAX, ViewStrings.getSetSyntax()).
        setCategory(label);
    actionRegistry.register(SHOW_LINE_NUMBERS, ViewStrings.getShowLineNumbers()).
        setCategory(label);
  }

  public static void addViewSettings(ActionStructure structure, ActionBuilderFactory factory, ActionNameProvider s) {
    structure.addAction(VIEW_SETTINGS, s, factory);
    structure.addAction(VIEW_REMEMBER_AS_DEFAULT, s, factory);
  }

  public static void registerViewSettings(@Nullable String label, ActionRegistry actionRegistry) {
    actionRegistry.register(VIEW_SETTINGS, ViewStrings.getViewSettings()).
        setCategory(label);
    actionRegistry.register(VIEW_REMEMBER_AS_DEFAULT, ViewStrings.getRememberAsDefault()).
        setCategory(label);
  }

  public static void bindSearch(DiffGroup group, boolean showTablePanel, FindSettings gmControl, ActionContext fireRedraw,
                       ActionBinder structure, ActionApplier factory)
  {
    // One FindAction backs find, and next and previous are taken from that same instance. The
    // replace action is a separate instance built from the same group, settings and context.
    FindAction searchAction = new FindAction(group, gmControl, fireRedraw);

    structure.bind(SEARCH_FIND, searchAction, factory);
    structure.bind(SEARCH_NEXT, searchAction.getFindNextAction(), factory);
    structure.bind(SEARCH_PREVIOUS, searchAction.getFindPreviousAction(), factory);

    if (showTablePanel) {
      FindReplaceAction searchReplaceAction = new FindReplaceAction(group, gmControl, fireRedraw);
      structure.bind(SEARCH_REPLACE, searchReplaceAction, factory);
    }
  }
}
