package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The placements of the windows and dialogs, one FrameState per key.
 */
public final class Document {
   private final Map<String, FrameState> states = new HashMap<>();

   @NotNull
   public synchronized FrameState getFrameState(@NotNull String key) {
      return this.states.computeIfAbsent(key, k -> new FrameState());
   }
}
