/*
 * Only passes its CellRenderer2 peer to the DelegatingSink constructor.
 */
package bravarix;

public final class ShellPanel extends DelegatingSink {
  public ShellPanel(CellRenderer2 peer) {
    super(peer);
  }
}
