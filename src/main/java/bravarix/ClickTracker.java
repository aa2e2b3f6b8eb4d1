/*
 * Turns raw mouse events on a control into activations. A target is activated only when a plain
 * primary-button press and its release hit equal targets from getTargetAt. Hovering over any
 * target is reported to a cursor request. attach must run before events arrive, since moves use
 * hoverHandler.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

public abstract class ClickTracker implements Listener {

   @Nullable
   private Object pressedTarget;

   private ToggleListener hoverHandler;

   @Nullable
   protected abstract Object getTargetAt(int x, int y);

   protected abstract void onActivate(Object target);

   protected ClickTracker() {
   }

   @Override
   public void handleEvent(Event e) {
      // 5, 6, 7: mouse move, enter, exit; 3: mouse down; 4: mouse up
      boolean isMove = e.type == SWT.MouseMove || e.type == SWT.MouseEnter || e.type == SWT.MouseExit;
      if (isMove) {
         boolean inTarget = this.getTargetAt(e.x, e.y) != null;
         this.hoverHandler.onChanged(inTarget);
         // Entering or leaving the control cancels a pending press, while plain moves keep it, so
         // moving and then releasing on the same target still activates.
         if (e.type != SWT.MouseMove) {
            this.pressedTarget = null;
         }
      } else if (e.type == SWT.MouseDown) {
         this.pressedTarget = this.isPrimaryClick(e) ? this.getTargetAt(e.x, e.y) : null;
      } else if (e.type == SWT.MouseUp) {
         if (this.pressedTarget != null && !this.isPrimaryClick(e)) {
            this.pressedTarget = null;
         } else {
            Object target = this.getTargetAt(e.x, e.y);
            if (target != null && this.pressedTarget != null && Objects.equals(target, this.pressedTarget)) {
               this.onActivate(target);
            } else {
               this.pressedTarget = null;
            }
         }
      }

   }

   public void attach(Control control) {
      this.attach(control, null);
   }

   public void attach(Control control, @Nullable CursorStack cursorStack) {
      if (cursorStack == null) {
         cursorStack = new CursorStack();
         cursorStack.addControl(control);
      }

      control.addListener(SWT.MouseMove, this);
      control.addListener(SWT.MouseEnter, this);
      control.addListener(SWT.MouseExit, this);
      control.addListener(SWT.MouseDown, this);
      control.addListener(SWT.MouseUp, this);
      this.hoverHandler = cursorStack.newRequest(SWT.CURSOR_HAND, 100);
   }

   private boolean isPrimaryClick(Event e) {
      // Primary means button 1 with no modifier key held, so a right-click or modified click never
      // starts or completes an activation.
      return e.button == 1 && (e.stateMask & SWT.MODIFIER_MASK) == 0;
   }
}
