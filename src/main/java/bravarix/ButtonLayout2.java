/*
 * Contract for a layout that positions each button added to it.
 */
package bravarix;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

interface ButtonLayout2 {
  void addButton(@NotNull Button button);
}
