package bravarix;

import java.util.List;

import org.eclipse.swt.widgets.Control;

class SingleSourceEnabler
  extends ControlEnabler {
  final ControlRef source;

  SingleSourceEnabler(List<Control> coveredControls, EnableTarget[] targets, ControlRef source) {
    // assigned before the super call, which already evaluates the condition
    this.source = source;
    super(coveredControls, targets);
  }

  @Override
  protected boolean isConditionMet() {
    return source.isEnabled() && source.isSelected();
  }
}
