/*
 * Base for list items that form groups by sharing one value object: adjacent items in an ItemModel
 * belong to the same group when their values are the same instance.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GroupedItem {
  private Object value;
  private List children;

  protected GroupedItem(@NotNull Object iconPlaceholder) {
    this.value = iconPlaceholder;
  }

  @Override
  public String toString() {
    return String.valueOf(this.value);
  }

  @Nullable
  public List getChildren() {
    if (this.children == null) {
      return null;
    } else {
      return Collections.unmodifiableList(this.children);
    }
  }

  public void setChildren(@Nullable List children) {
    this.children = children;
  }

  @NotNull
  public Object getValue() {
    return this.value;
  }

  public void setValue(@NotNull Object value) {
    this.value = value;
  }

  public boolean isFirstOfGroup(ItemModel model, int index) {
    // Values are compared by reference, not equals: with values A, A, B at indices 0 to 2, item 1
    // is not first of its group and item 2 is.
    return index == 0 || ((GroupedItem)Assertions.assertNotNull((GroupedItem)model.itemAt(index - 1))).getValue() != this.value;
  }

  public boolean isLastOfGroup(ItemModel model, int index) {
    // relayout() serves as the item count here, so the last index always ends a group.
    return index == model.getItemCount() - 1 || ((GroupedItem)Assertions.assertNotNull((GroupedItem)model.itemAt(index + 1))).getValue() != this.value;
  }

}
