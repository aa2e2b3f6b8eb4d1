/*
 * update stores the page's binding rows and refreshes. updateResults then keeps each row whose
 * action id or stroke label contains the pattern, ignoring case, and hands the matches to the
 * tree.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the rows of the Keyboard Shortcuts page whose command or shortcut contains the filter
 * text.
 */
class FilterUpdater extends TableFilter {
  final KeyBindingsPage page;
  private List rows = Collections.emptyList();

  FilterUpdater(KeyBindingsPage page, TableModel model, FilteredTree tree, @Nullable TableOptions options) {
    super(model, tree, options);
    this.page = page;
  }

  void update(@NotNull List rows) {
    this.rows = rows;
    update(true);
  }

  @Override
  protected void updateResults(@Nullable String pattern, boolean regularExpressions, boolean immediate, @NotNull FilteredTree tree) {
    final List result = new ArrayList();
    // A null pattern becomes the empty text, which every row contains, so all rows show.
    final String text = pattern != null ? pattern.toLowerCase(Locale.ROOT) : "";
    for (BindingRow row : (List<BindingRow>) rows) {
      final Descriptor stroke = row.getStroke();
      // Rows without a stroke can match only by action id.
      if (row.actionId.getValue().toLowerCase(Locale.ROOT).contains(text)
          || stroke != null && stroke.getLabel().toLowerCase(Locale.ROOT).contains(text)) {
        result.add(row);
      }
    }
    tree.setItems(result);
  }
}
