package bravarix;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel that groups controls; themes give it the group colours.
 */
public class GroupPanel extends Composite {

  public GroupPanel(Composite parent, int style) {
    super(parent, style);
  }
}
