/*
 * Read-only view of a binding: its command id and optional key sequence.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface ShortcutBinding {

    String getCommandId();
    @Nullable String getKeySequence();

}
