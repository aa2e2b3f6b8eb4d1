/*
 * Implements DocumentView by keeping the Document and the ColumnStateSource passed to the
 * constructor and returning them unchanged from its two getters.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class DocumentViewImpl implements DocumentView {
  private final Document data;
  private final ColumnStateSource layout;

  public DocumentViewImpl(Document _data, ColumnStateSource _layout) {
    this.data = _data;
    this.layout = _layout;
  }

  @Override
  @NotNull
  public Document getDocument() {
    return data;
  }

  @Override
  @NotNull
  public ColumnStateSource getLayout() {
    return layout;
  }
}
