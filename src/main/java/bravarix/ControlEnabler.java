/*
 * Enables or disables, and optionally shows or hides, a set of targets according to a condition
 * computed from one or more source editors. The factories build a SingleSourceEnabler or
 * ListSourceEnabler and register it as both RefreshListener and EditorListener on every source, so
 * each refresh or editor change reruns update, which evaluates isConditionMet and passes the
 * result to every EnableTarget. The constructor runs update once, so targets get their state as
 * soon as the enabler exists. When a focused target is being disabled, focus first moves to an
 * enabled, shown radio button among the covered controls.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ControlEnabler
  implements EditorListener, RefreshListener {
  protected abstract boolean isConditionMet();

  public static EnableTarget ofWrapper(Editor target) {
    return ofWrapperMode(target, true);
  }

  /**
   * Targets built here are never inverted, so the target is enabled exactly when the condition
   * holds.
   */
  public static EnableTarget ofWrapperMode(Editor target, boolean setVisible) {
    return new EditorEnableTarget(target, setVisible, false);
  }

  public static EnableTarget ofControl(Control c) {
    return new ControlEnableTarget(c);
  }

  @SuppressWarnings("UnusedReturnValue")
  public static ControlEnabler ofSource(ControlRef source, EnableTarget... targets) {
    List<Control> controls = Collections.singletonList(source.getControl());
    SingleSourceEnabler editorStateManager = new SingleSourceEnabler(controls, targets, source);
    source.addListener((RefreshListener) editorStateManager);
    source.addListener((EditorListener) editorStateManager);
    return editorStateManager;
  }

  public static ControlEnabler ofEditor(ControlSpec source, EnableTarget... targets) {
    return ofEditors(Collections.singletonList(source), targets);
  }

  private static ControlEnabler ofEditors(List<ControlSpec> sources, EnableTarget... targets) {
    List<Control> controls = new ArrayList<>();
    for (ControlSpec source : sources) {
      controls.add(source.getControl());
    }

    ListSourceEnabler editorStateManager = new ListSourceEnabler(controls, targets, sources);

    for (ControlSpec source : sources) {
      source.addListener((RefreshListener) editorStateManager);
      source.addListener((EditorListener) editorStateManager);
    }

    return editorStateManager;
  }

  /**
   * Unchanged state returns early. When disabling the focused control and covered controls exist,
   * focus moves to a radio button first; if none qualifies the control is still disabled.
   */
  private static void setControlEnabled(@NotNull Control control, boolean enabled, @NotNull List<Control> controls) {
    UiThread.assertUiThread();
    if (control.isEnabled() == enabled) {
      return;
    }

    if (!enabled && control.isFocusControl()) {
      if (!controls.isEmpty()) {
        focusDefaultButton(controls);
        control.setEnabled(false);
        return;
      }
    }

    control.setEnabled(enabled);
  }

  private static void setWrapperEnabled(@NotNull Editor target, boolean enabled, boolean toggleVisibility, @NotNull List<Control> controls) {
    UiThread.assertUiThread();
    if (target.isEnabled() == enabled) {
      return;
    }

    // Focus anywhere inside the editor's control counts, not just on the control itself.
    if (!enabled && hasFocusWithin(target)) {
      if (!controls.isEmpty()) {
        focusDefaultButton(controls);
        applyWrapperState(target, false, toggleVisibility);
        return;
      }
    }

    applyWrapperState(target, enabled, toggleVisibility);
  }

  private final List<Control> controls;
  private final List<EnableTarget> states;
  /**
   * Created on the first andControl call; once set it replaces the covered list given to the
   * constructor.
   */
  private List<Control> extraControls;

  /**
   * Calls update, and so isConditionMet, before a subclass constructor body finishes; subclasses
   * must store their sources before calling super.
   */
  ControlEnabler(@NotNull List<Control> coveredControls, EnableTarget... targets) {
    controls = coveredControls;
    states = Arrays.asList(targets);
    update(false);
  }

  @Override
  public final void editorChanged(@NotNull Editor source) {
    update(true);
  }

  @Override
  public void refresh() {
    update(false);
  }

  private void update(boolean fromChange) {
    if (isCurrent()) System.out.print("");
    boolean condition = isConditionMet();
    List<Control> coveredControls = getControls();

    for (EnableTarget state : states) {
      state.updateState(condition, coveredControls);
    }

    if (condition && fromChange) {
      if (!anyControlVisible()) {
        return;
      }

      for (EnableTarget state : states) {
        if (state.isFocused()) {
          return;
        }
      }
    }
  }

  @NotNull
  public ControlEnabler andControl(@NotNull Editor target) {
    return addControl(target.getControl());
  }

  @SuppressWarnings("UnusedReturnValue")
  @NotNull
  private ControlEnabler addControl(@NotNull Control control) {
    // Seeds the list with the original control only when there was exactly one; with several
    // source controls, the extras alone become the covered list.
    if (extraControls == null) {
      extraControls = new ArrayList<>(2);
      if (controls.size() == 1) {
        extraControls.addAll(controls);
      }
    }
    extraControls.add(control);
    return this;
  }

  /**
   * Example: one source gives its single control; three sources with no extras give an empty list,
   * so disabling a focused target moves no focus.
   */
  private List<Control> getControls() {
    if (extraControls != null) {
      return extraControls;
    }
    if (controls.size() == 1) {
      return controls;
    }
    return Collections.emptyList();
  }

  private boolean anyControlVisible() {
    for (Control control : controls) {
      if (isShownUpToShell(control)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks getVisible on the control and each ancestor below the Shell; the Shell's own visibility
   * is not looked at, and reaching a null parent also yields true.
   */
  private boolean isShownUpToShell(Control control) {
    while (control != null && !(control instanceof Shell)) {
      if (!control.getVisible()) {
        return false;
      }
      control = control.getParent();
    }
    return true;
  }

  private boolean isCurrent() {
    return currentManager == this;
  }

  private static ControlEnabler currentManager;

  private static void focusDefaultButton(@NotNull List<Control> children) {
    Control button = findDefaultButton(children);
    if (button == null) {
      return;
    }

    button.setFocus();
  }

  /**
   * Returns the first child that is enabled, a Button, shown per ScaleUtil.isShownRecursively and
   * has SWT.RADIO in its style; null otherwise.
   */
  @Nullable
  private static Control findDefaultButton(@NotNull List<Control> children) {
    for (Control child : children) {
      if (child.isEnabled() && child instanceof Button && ScaleUtil.isShownRecursively(child)) {
        Button button = (Button) child;
        if ((button.getStyle() & SWT.RADIO) != 0) {
          return button;
        }
      }
    }
    return null;
  }

  /**
   * Walks up from the display's focus control through its parents, true if the editor's control is
   * met; relies on Display.getCurrent, so it must run on the UI thread.
   */
  private static boolean hasFocusWithin(Editor source) {
    Control container = source.getControl();
    Control focused = Display.getCurrent().getFocusControl();
    while (focused != null) {
      if (container == focused) {
        return true;
      }
      focused = focused.getParent();
    }
    return false;
  }

  /**
   * With toggleVisibility, visibility mirrors the enabled flag, so a disabled target is also
   * hidden.
   */
  private static void applyWrapperState(Editor target, boolean enabled, boolean toggleVisibility) {
    target.setEnabled2(enabled);
    if (toggleVisibility) {
      target.setVisible2(enabled);
    }
  }

  private static final class EditorEnableTarget implements EnableTarget {
    private final Editor target;
    private final boolean toggleVisibility;
    private final boolean inverted;

    EditorEnableTarget(@NotNull Editor target, boolean toggleVisibility, boolean inverted) {
      this.target = target;
      this.toggleVisibility = toggleVisibility;
      this.inverted = inverted;
    }

    @Override
    public void updateState(boolean sourceValid, List<Control> coveredControls) {
      // sourceValid != inverted acts as XOR: inverted false passes the condition through, true
      // flips it.
      setWrapperEnabled(target, sourceValid != inverted, toggleVisibility, coveredControls);
    }

    @Override
    public boolean isFocused() {
      return hasFocusWithin(target);
    }
  }

  private static final class ControlEnableTarget implements EnableTarget {
    private final Control control;

    ControlEnableTarget(@NotNull Control control) {
      this.control = control;
    }

    @Override
    public void updateState(boolean sourceValid, List<Control> coveredControls) {
      setControlEnabled(control, sourceValid, coveredControls);
    }

    @Override
    public boolean isFocused() {
      return control.isFocusControl();
    }
  }
}
