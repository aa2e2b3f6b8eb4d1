/*
 * Table of blame lines that takes its colors from the owning view and reads each line's BlameInfo
 * directly.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

class BlameTable extends BlameTableBase<BlameLine> {

  final BlameView view;

  BlameTable(BlameView view, Composite parent, GroupItem group) {
    super(parent, group);
    this.view = view;
  }

  @Override
  protected BlameColors getColors() {
    return view.colors;
  }

  @Override
  protected BlameInfo getBlameInfo(BlameLine line) {
    return line.getInfo();
  }

}
