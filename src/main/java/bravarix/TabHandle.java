/*
 * Lets callers retitle a tab, reach its page composite and dispose the tab.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface TabHandle
{
    void setTitle(@NotNull
                  String title);

    Composite getComposite();

    void dispose();
}
