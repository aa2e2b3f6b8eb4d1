/*
 * Turns combo modify events into change notifications for its ComboField, clearing the owner's
 * pending caret range whenever the text really changes.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ComboModifyListener implements ModifyListener {
  final ComboField owner;
  private String lastText;

  ComboModifyListener(ComboField owner) {
    this.owner = owner;
  }

  @Override
  public void modifyText(ModifyEvent event) {
    // Events that leave the text equal to the last seen text are ignored.
    if (!Objects.equals(lastText, owner.getText())) {
      owner.pendingSelection = null;
      lastText = owner.getText();
      if (owner.notifyEnabled) {
        owner.notifyChanged();
      }
    }
  }
}
