package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the chosen item of a table to its provider's action; whenChanged runs after a change.
 */
final class ItemSelection {
  private final ItemProvider provider;
  private final Runnable whenChanged;

  ItemSelection(@NotNull ItemProvider provider, @NotNull Runnable whenChanged) {
    this.provider = provider;
    this.whenChanged = whenChanged;
  }

  void run(@NotNull Object item) {
    provider.runPropertyAction(item, this, whenChanged);
  }
}
