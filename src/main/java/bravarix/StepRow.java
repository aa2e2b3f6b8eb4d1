package bravarix;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * One step of the updater's dialog: its state icon, its heading and what shows the busy state.
 */
final class StepRow {
  final Label icon;
  final Label text;
  final LabelUpdater updater;

  StepRow(@NotNull Label icon, @NotNull Label text, @NotNull LabelUpdater updater) {
    this.icon = icon;
    this.text = text;
    this.updater = updater;
  }
}
