/*
 * Supplies extra key/value pairs as IndexPair entries; EMPTY is a ready-made provider whose list
 * is always empty.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

public interface AdditionalFieldsProvider {
  AdditionalFieldsProvider EMPTY = () -> Collections.emptyList();

  List<IndexPair> getAdditionalFields();
}
