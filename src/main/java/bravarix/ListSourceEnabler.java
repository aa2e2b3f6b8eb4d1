/*
 * Condition for several sources: true as soon as any source is both enabled and selected, false
 * when none is or the list is empty.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Control;

class ListSourceEnabler
  extends ControlEnabler {
  final List<ControlSpec> sources;

  ListSourceEnabler(List<Control> coveredControls, EnableTarget[] targets, List<ControlSpec> sources) {
    // assigned before the super call, which already evaluates the condition
    this.sources = sources;
    super(coveredControls, targets);
  }

  @Override
  protected boolean isConditionMet() {
    for (ControlSpec source : sources) {
      if (source.isEnabled() && source.isSelected()) {
        return true;
      }
    }
    return false;
  }
}
