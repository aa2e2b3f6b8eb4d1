/*
 * Holds one window's last normal bounds, the frame border width they were measured with, and its
 * window state. When a Preferences store is given, every change is written to it and a later
 * instance starts from the stored values. boundsFor converts saved bounds to the border of the
 * shell being restored.
 */
package bravarix;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The placement of one kind of window: its last normal bounds and whether it was maximized or
 * full screen. The bounds are stored without the frame border, so a restore on a window manager
 * with another border width keeps the client area in place.
 */
public final class FrameState {
   private Rectangle bounds;
   private int frameBorder;
   private WindowState state = WindowState.normal;
   @Nullable private final Preferences store;

   public FrameState() {
      this(null);
   }

   FrameState(@Nullable Preferences store) {
      this.store = store;
      // A stored width above zero means bounds were saved; otherwise bounds stays null and
      // boundsFor returns null. An unknown stored state name makes valueOf throw.
      if (store != null && store.getInt("width", 0) > 0) {
         this.bounds = new Rectangle(store.getInt("x", 0), store.getInt("y", 0), store.getInt("width", 0), store.getInt("height", 0));
         this.frameBorder = store.getInt("frameBorder", 0);
         this.state = WindowState.valueOf(store.get("state", WindowState.normal.name()));
      }
   }

   @Nullable
   public Rectangle boundsFor(@NotNull Shell shell) {
      if (this.bounds == null) {
         return null;
      }
      // Example: saved with border 8, shell border 4, so delta is 4. This moves x and y by 4 and
      // shrinks width and height by 8, so the area inside the border stays put.
      int delta = this.frameBorder - ScaleUtil.getFrameBorder(shell);
      return new Rectangle(this.bounds.x + delta, this.bounds.y + delta, this.bounds.width - 2 * delta, this.bounds.height - 2 * delta);
   }

   public void saveBounds(@NotNull Rectangle bounds, int frameBorder) {
      // Copies the rectangle, so later changes to the caller's Rectangle don't alter the kept
      // bounds.
      this.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
      this.frameBorder = frameBorder;
      if (this.store != null) {
         this.store.putInt("x", bounds.x);
         this.store.putInt("y", bounds.y);
         this.store.putInt("width", bounds.width);
         this.store.putInt("height", bounds.height);
         this.store.putInt("frameBorder", frameBorder);
      }
   }

   @NotNull
   public WindowState getState() {
      return this.state;
   }

   public void setState(@NotNull WindowState state) {
      this.state = state;
      if (this.store != null)
         this.store.put("state", state.name());
   }

   @NotNull
   public Point getPosition() {
      // Without saved bounds, both position and size read as (0, 0).
      return this.bounds != null ? new Point(this.bounds.x, this.bounds.y) : new Point(0, 0);
   }

   @NotNull
   public Point getSize() {
      return this.bounds != null ? new Point(this.bounds.width, this.bounds.height) : new Point(0, 0);
   }
}
