package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether a keystroke should be taken from the other commands that have it.
 */
final class ConflictDialog extends ConfirmDialog2 {
  ConflictDialog(@Nullable String title, String headline, String message, String details, String affirmationText,
                 String cancelText, boolean warning, boolean affirmFirst, @NotNull DialogListener2 context) {
    super(warning ? WARNING : QUESTION, title, headline, message, details, affirmationText,
        cancelText, affirmFirst, context);
  }
}
