/*
 * Callback with attach, detach and refresh lifecycle steps, plus a line mapping that may return
 * null.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionCallback {

   @Nullable
   Integer mapLine(int line);

   void attach(@NotNull SpacedStyledText text, @NotNull PanelColors colors);

   void detach();

   void refresh();
}
