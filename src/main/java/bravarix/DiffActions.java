/*
 * Holds the diff view's action ids and registers them with labels, categories and shortcuts.
 * register covers layout, whitespace, scrolling and edit actions, and delegates to ManagedWindow
 * and EditActions. The previous and next diff actions are registered only by
 * registerNavigationActions, so callers needing them must call both methods.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public final class DiffActions {

   public static final ActionId takeLeft = ActionId.of("edit-take-left");
   public static final ActionId takeLeftRight = ActionId.of("edit-take-left-right");
   public static final ActionId takeRight = ActionId.of("edit-take-right");
   public static final ActionId takeRightLeft = ActionId.of("edit-take-right-left");
   public static final ActionId ignoreWhitespacesNone = ActionId.of("view-ignore-whitespaces-none");
   public static final ActionId ignoreWhitespacesLeadingTrailing = ActionId.of("view-ignore-whitespaces-leading-trailing");
   public static final ActionId ignoreWhitespacesAll = ActionId.of("view-ignore-whitespaces-all");
   public static final ActionId ignoreCaseChanges = ActionId.of("edit-ignore-case-changes");
   /**
    * The layout and scrolling ids are private, so only this class can register them.
    */
   private static final ActionId layoutLeftBesideRight = ActionId.of("view-layout-left-beside-right");
   private static final ActionId layoutLeftOverRight = ActionId.of("view-layout-left-over-right");
   public static final ActionId showCurrentLineControl = ActionId.of("view-show-current-line-control");
   private static final ActionId synchronizeScrolling = ActionId.of("view-synchronize-scrolling");
   public static final ActionId gotoPreviousDiff = ActionId.of("goto-previous-diff");
   public static final ActionId gotoNextDiff = ActionId.of("goto-next-diff");

   public static void register(@Nullable String category, ActionRegistry registry) {
      // The two layout actions and the long-lines action share modifier mask 393216 and differ
      // only in key code.
      registry.register(layoutLeftBesideRight, FindReplaceStrings.getLeftBesideRight()).setCategory(category).setDefault(SWT.CTRL | SWT.SHIFT, 49);
      registry.register(layoutLeftOverRight, FindReplaceStrings.getLeftAboveRight()).setCategory(category).setDefault(SWT.CTRL | SWT.SHIFT, 50);
      registry.register(showCurrentLineControl, FindReplaceStrings.getShowLongCurrentLines()).setCategory(category).setDefault(SWT.CTRL | SWT.SHIFT, 48);
      registerWhitespaceActions(category, registry);
      ManagedWindow.registerActions(registry);
      EditActions.registerPrimaryActions(category, registry);
      // The order of calls places synchronizeScrolling between the primary and secondary edit
      // actions.
      registry.register(synchronizeScrolling, FindReplaceStrings.getSynchronizeScrolling()).setCategory(category);
      EditActions.registerSecondaryActions(category, registry);
   }

   /**
    * Registers the three whitespace modes and the case option without shortcuts; the category may
    * be null and is handed to setCategory as is.
    */
   private static void registerWhitespaceActions(@Nullable String category, ActionRegistry registry) {
      registry.register(ignoreWhitespacesNone, WhitespaceOptionLabels.getNoWhitespaceLabel()).setCategory(category);
      registry.register(ignoreWhitespacesLeadingTrailing, WhitespaceOptionLabels.getLeadingTrailingLabel()).setCategory(category);
      registry.register(ignoreWhitespacesAll, WhitespaceOptionLabels.getAllWhitespaceLabel()).setCategory(category);
      registry.register(ignoreCaseChanges, WhitespaceOptionLabels.getCaseChangeLabel()).setCategory(category);
   }

   public static void registerNavigationActions(@Nullable String category, ActionRegistry registry) {
      // Both navigation actions use the same key code; previous adds modifier 131072, while next
      // takes no modifier.
      registry.register(gotoPreviousDiff, FindReplaceStrings.getPreviousChangeText()).setCategory(category).setDefault(SWT.SHIFT, SWT.F6);
      registry.register(gotoNextDiff, FindReplaceStrings.getNextChangeText()).setCategory(category).setDefault(0, SWT.F6);
   }
}
