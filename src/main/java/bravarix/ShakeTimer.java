/*
 * Repeating timer that passes each tick to its ShellShaker, which advances the shake by one step.
 */
package bravarix;

import org.eclipse.swt.widgets.Widget;

class ShakeTimer extends RepeatingTimer {

  final ShellShaker shaker;

  ShakeTimer( ShellShaker shaker, int delay, boolean recurring, Widget widget) {

    super( delay, recurring, widget );
    this.shaker = shaker;
  }

  @Override
  protected void tick() {

    shaker.shakeStep();
  }
}
