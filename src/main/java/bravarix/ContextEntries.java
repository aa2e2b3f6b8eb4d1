/*
 * Per-window record of the first text seen for each element kind.
 */
package bravarix;

import java.util.HashMap;
import java.util.Map;

class ContextEntries {
        final Map<ElementKind, String> entries = new HashMap();

        ContextEntries() {
        }
    }
