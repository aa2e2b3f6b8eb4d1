/*
 * Runnable that disposes its HoverTip owner only if no newer task was built since, because each
 * constructor increments the owner's timeoutGeneration.
 */
package bravarix;

class DisposeTimeoutTask implements Runnable {
  private final int generation;
  final HoverTip owner;

  DisposeTimeoutTask(HoverTip _owner) {
    this.owner = _owner;
    this.generation = ++owner.timeoutGeneration;
  }

  @Override
  public void run() {
    if (owner.timeoutGeneration != generation) {
      return;
    }
    HoverTip.LOGGER.debug("timeout - dispose");
    owner.dispose();
  }
}
