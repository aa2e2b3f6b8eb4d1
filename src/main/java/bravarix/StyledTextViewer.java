/*
 * Line text store over a StyledText that forwards view mode, scrolling and refresh to its
 * GroupItem.
 */
package bravarix;

import org.eclipse.swt.custom.StyledText;

class StyledTextViewer extends LineTextStore {

   final GroupItem owner;

   StyledTextViewer(GroupItem owner, StyledText styledText) {
      // owner is set before super runs, so the overrides have it even if called during superclass
      // construction.
      this.owner = owner;
      super(styledText);
   }

   @Override
   public SelectionMode getView() {
      return this.owner.editMode;
   }

   @Override
   protected void scrollTo(int lineOffset) {
      this.owner.scrollTo(lineOffset);
   }

   @Override
   protected void refresh() {
      this.owner.notifyScrolled();
   }
}
