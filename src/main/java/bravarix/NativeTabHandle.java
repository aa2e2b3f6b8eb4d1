/*
 * Links a native TabItem to its page composite. setTitle sets the text exactly as given, without
 * the translation addTab applies, and dispose removes only the item, leaving the composite to the
 * caller.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;

class NativeTabHandle implements TabHandle
{
    final NativeTabContainer owner;
    final TabItem item;
    final Composite composite;

    NativeTabHandle(NativeTabContainer owner,
                    TabItem item,
                    Composite composite)
    {
        this.owner = owner;
        this.item = item;
        this.composite = composite;
    }

    public void setTitle(@NotNull String title)
    {
        item.setText(title);
    }

    public Composite getComposite()
    {
        return composite;
    }

    public void dispose()
    {
        item.dispose();
    }
}
