/*
 * Declares action identifiers for the changes view, paired left and right, for applying an
 * inner-line change, a whole line or the selection toward one side.
 */
package bravarix;

public class ChangesViewActions {

   public static final ActionId innerlineLeft = ActionId.of("changesView.applyInnerlineLeft");
   public static final ActionId innerlineRight = ActionId.of("changesView.applyInnerlineRight");

   public static final ActionId lineLeft = ActionId.of("changesView.applyLineLeft");
   public static final ActionId lineRight = ActionId.of("changesView.applyLineRight");

   public static final ActionId selectionLeft = ActionId.of("changesView.applySelectionLeft");
   public static final ActionId selectionRight = ActionId.of("changesView.applySelectionRight");
}
