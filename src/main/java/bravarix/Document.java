package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The placements of the windows and dialogs, one FrameState per key.
 */
public final class Document {
   private final Map<String, FrameState> states = new HashMap<>();
   @Nullable private final Preferences store;

   public Document() {
      this(null);
   }

   /** Keeps the placements in the given settings node, one child per key. */
   public Document(@Nullable Preferences store) {
      this.store = store;
   }

   @NotNull
   public synchronized FrameState getFrameState(@NotNull String key) {
      return this.states.computeIfAbsent(key, k -> new FrameState(store != null ? store.ensureChild(k) : null));
   }
}
