package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses between two placements of a hunk: isBetter tells whether h2 is to be taken over h1.
 */
interface HunkChooser {

   /**
    * Keeps the first placement.
    */
   HunkChooser DEFAULT = (h1, h2, ignored1, ignored2) -> false;

   boolean isBetter(@NotNull Hunk h1, @NotNull Hunk h2, Hunk ignored1, Hunk ignored2);
}
