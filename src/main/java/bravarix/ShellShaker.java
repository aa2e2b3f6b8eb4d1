/*
 * Shakes a dialog's shell sideways. start records the shell's position once and starts a 50 ms
 * repeating timer. Each tick moves the shell to the next horizontal offset from that position
 * until the offsets run out.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class ShellShaker {

  /**
   * Offsets from the origin, applied one per tick; the last one, 0, puts the shell back.
   */
  private static final int[] offsets = { 10, -10, 5, -5, 0 };

  private final RepeatingTimer timer;
  private final Dialog owner;
  private Point origin;
  private int step;

  public ShellShaker( @NotNull Dialog owner ) {

    if (owner == null) {
      throwNullArgument( 0 );
    }
    this.owner = owner;
    this.timer = new ShakeTimer( this, 50, true, owner.getShell() );
  }

  public void start() {

    // The origin and the close listener are set on the first start only, so later starts shake
    // around the same position and add no second listener.
    if( origin == null ) {
      Shell shell = owner.getShell();
      origin = shell.getLocation();
      shell.addListener( SWT.Close, event -> timer.stop() );
    }
    step = 0;
    timer.start();
  }

  final void shakeStep() {

    // Trace: steps 0 to 4 move to x+10, x-10, x+5, x-5 and x; the sixth tick sees step 5 and stops
    // the timer. A hidden shell does not advance the step, so the shake waits until the shell is
    // visible.
    if( step == offsets.length ) {
      timer.stop();
    } else {
      Shell shell = owner.getShell();
      if( shell.isVisible() ) {
        shell.setLocation( origin.x + offsets[ step ], origin.y );
        step++;
      }
    }
  }

  private static void throwNullArgument( int i_ ) {
    String s_ = "Argument %s for @NotNull parameter must not be null";
    String str_0 = "0";
    s_ = String.format( s_, str_0 );
    throw new IllegalArgumentException( s_ );
  }
}
