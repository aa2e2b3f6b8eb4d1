/*
 * Action bound to a fixed context object: availability and ordering are asked of the subclass for
 * that context, and doPerform hands the context to performWith. When the context is a ContextHost,
 * attach registers the action as its listener. contextChanged then recomputes applicability and
 * the enabled state on the UI thread.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public abstract class ContextAction extends Action implements ContextListener {

    private static final Logger LOG = LoggerFactory.getLogger("q.action");

    private final Object context;
    private boolean contextApplicable;

    protected abstract boolean isApplicableTo(@NotNull Object context);

    protected abstract void performWith(@NotNull Object context);

    protected ContextAction(@NotNull Object context) {
        this.context = context;
    }

    @Override
    public void contextChanged() {
        UiThread.assertUiThread();
        contextApplicable = isApplicable(this.context);
        updateEnabled();
    }

    @Override
    protected boolean isAvailable() {
        return isApplicableTo(context);
    }

    @Override
    public final int getSize() {
        return getOrder(context);
    }

    @Override
    protected final void doPerform() {
        // Outside debug mode, a ContextHost context is prepared before running. In debug mode the
        // action instead stops with a warning if it no longer applies.
        if (!DebugFlags.isDebug()) {
            if (context instanceof ContextHost) {
                ((ContextHost) context).prepare();
            }
        } else {
            if (!isApplicableTo(context)) {
                LOG.warn("Action " + this + " is not applicable anymore.");
                return;
            }
        }
        ActionId id = getId();
        if (context instanceof ContextHost && id != null) {
            ((ContextHost) context).setActionId(id);
        }
        performWith(context);
    }

    protected final @NotNull Object getContext() {
        return context;
    }

    protected boolean isApplicable(@NotNull Object context) {
        return true;
    }

    /**
     * @see Action#getSize()
     */
    protected int getOrder(@NotNull Object context) {
        return super.getSize();
    }

    /**
     * attach and detach require the context to be a ContextHost; any other object fails the cast.
     */
    public final void attach() {
        ((ContextHost) context).addListener(this);
    }

    public final void detach() {
        ((ContextHost) context).removeListener(this);
    }

}
