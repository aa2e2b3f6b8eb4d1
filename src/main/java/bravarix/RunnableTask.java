/*
 * Background task whose onConfirm runs the stored Runnable; the PropertyProvider owner is only
 * stored.
 */
package bravarix;

class RunnableTask extends BackgroundTask {
    RunnableTask(PropertyProvider owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    protected void onConfirm() {
        runnable.run();
    }

    final Runnable runnable;
    final PropertyProvider owner;
}
