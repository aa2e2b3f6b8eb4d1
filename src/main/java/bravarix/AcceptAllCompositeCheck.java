/*
 * CompositeCheck that treats every section as meaningful: accepts returns true for any composite,
 * so no section is ever rejected.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class AcceptAllCompositeCheck implements CompositeCheck {
    @Override
    public boolean accepts(@NotNull Composite section) {
        return true;
    }
}
