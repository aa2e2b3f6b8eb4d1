package bravarix;

public interface ContextListener {

    /**
     * Called when the context was set.
     */
    void contextChanged();

}
