package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * A view on a document.
 */
public interface DocumentView {
  @NotNull
  Document getDocument();

  @NotNull
  ColumnStateSource getLayout();
}
