/*
 * Base for UI editors that own a main control and an optional auxiliary control and track an
 * enabled flag. Content changes reach editor listeners through the change notifier. Refresh
 * listeners hear only when the enabled state actually flips. Subclasses supply the controls and
 * apply the enabled state in updateEnabled.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Editor {
  private final ChangeNotifier changeNotifier = new EditorChangeNotifier(this);
  private boolean enabled = true;

  /**
   * EditorChangeNotifier reads this raw list directly; it stays null until the first listener is
   * added.
   */
  Collection editorListeners;
  private List<RefreshListener> refreshListeners;

  protected Editor() {
  }

  public abstract @NotNull Control getControl();
  public abstract @Nullable Control getAuxControl();
  public abstract void setContent(@NotNull ButtonGroup buttonGroup);

  public final boolean isEnabled() {
    return enabled;
  }
  protected ChangeNotifier getChangeNotifier() {
    return changeNotifier;
  }

  /**
   * Touches the control but reports unlocked, so focus goes ahead unless a subclass overrides
   * this.
   */
  protected boolean isLocked() {
    getControl();
    return false;
  }

  public final void addEditorListener(EditorListener listener) {
    if (listener == null) {
      return;
    }

    if (editorListeners == null) {
      editorListeners = new ArrayList();
    } else {
      // A listener may be registered only once; adding the same one again fails the assertion.
      Assertions.assertTrue(!editorListeners.contains(listener));
    }
    editorListeners.add(listener);
  }

  public final void addListener(@NotNull RefreshListener listener) {
    if (refreshListeners == null) {
      refreshListeners = new ArrayList<>();
    }
    refreshListeners.add(listener);
  }

  public boolean isEditable() {
    return false;
  }

  protected abstract void updateEnabled();

  public void setVisible2(boolean visible) {
    {
      final Control aux = getAuxControl();
      if (aux != null) {
        aux.setVisible(visible);
      }
    }

    getControl().setVisible(visible);
  }

  public void setEnabled2(boolean enabled) {
    // Returns early when the state is unchanged, so updateEnabled and the refresh listeners run
    // only on a real change.
    if (this.enabled == enabled) {
      return;
    }
    this.enabled = enabled;

    updateEnabled();
    if (refreshListeners != null) {
      for (RefreshListener listener : refreshListeners) {
        listener.refresh();
      }
    }
  }

  public void focus() {
    if (isLocked()) {
      return;
    }

    final Control control = getControl();
    ScaleUtil.focusControl(control);
  }

  protected void notifyChanged() {
    changeNotifier.fire();
  }

  /**
   * Stores the editor under a fixed key on the control, so the editor can be looked up from the
   * widget.
   */
  protected static void attach(@NotNull Editor editor, @NotNull Control control) {
    control.setData("miratra.editor", editor);
  }
}
