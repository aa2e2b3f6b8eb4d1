/*
 * Dispatches keyboard shortcuts per control. getOrCreate attaches one KeyBindings to a control's
 * data and hooks its KeyDown and Traverse events. register and unregister maintain a map from a
 * key (the character ORed with modifier bits) to the actions bound to it. handleEvent turns a key
 * press into a lookup that runs the enabled action with the largest size. Actions enter either
 * directly through addShortcut or through attachTo, which gives the action a ShortcutListener
 * built with the control's adapter.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener for key shortcuts.
 */
public class KeyBindings implements Listener {
  private static final Logger LOG = LoggerFactory.getLogger("ui.keyboard");

  /**
   * Adds a shortcut to the specified control.
   */
  public static void addShortcut(
      @NotNull final Action action, @NotNull final Descriptor keystroke, @NotNull final Control parent
  ) {
    // getOrCreate reuses the adapter stored on the control, so repeated calls on one control share
    // one map; register ignores a null keystroke.
    final KeyBindings adapter = KeyBindings.getOrCreate(parent);
    adapter.register(action, keystroke);
  }

  /**
   * Associates the action with the specified keystroke and attaches it to the control.
   */
  public static void assignShortcut(
      @NotNull final Action action,
      @Nullable final Descriptor keystroke,
      @NotNull final Control parent
  ) {
    // The keystroke, possibly null, is stored on the action before the listener is attached.
    action.setKeystroke(keystroke);
    attachTo(action, parent);
  }

  /**
   * Attaches an action to the specified controls.
   */
  public static void attachTo(@NotNull final Action action, @NotNull final Control parent) {
    KeyBindings adapter = KeyBindings.getOrCreate(parent);
    // Nothing is put into the shortcut map here; the ShortcutListener only receives the action and
    // this control's adapter.
    action.addPropertyListener(new ShortcutListener(action, adapter));
  }

  private KeyBindings() {
    // Maps Integer keys to Lists of Action.
    shortcuts = new HashMap();
  }

  @Override
  public void handleEvent(final Event event) {
    if (event.type == SWT.KeyDown) {
      // An event whose doit is already false is left alone.
      if (!event.doit) return;

      /**
       * Attempt to match the event character and character code.
       */
      final int keyCode = event.keyCode & 0x0100FFFF;
      if (keyCode != 0 && runShortcut(keyCode, event)) return;
      if (event.character != 0) runShortcut(event.character, event);

    } else if (event.type == SWT.Traverse) {
      if (event.detail == SWT.TRAVERSE_RETURN) {
        /**
         * Return without modifiers and with a registered shortcut: stop the traversal and pass
         * the event on.
         */
        if ((event.stateMask & SWT.MODIFIER_MASK) != 0) return;
        // Modifiers are known to be zero here, so the bare character is the whole map key. Return
        // with nothing registered keeps its normal traversal.
        if (shortcuts.get((int) event.character) == null) return;

        // Cancelling the traversal stops SWT from traversing on Return; ControlFactory then
        // handles the event as the default-button key.
        event.doit = false;
        ControlFactory.handleDefaultButtonKey(event);

      } else if (event.widget instanceof Shell && (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
        // Tab and Shift+Tab traversal on a Shell is forced to proceed.
        event.doit = true;
      }
    }
  }

  final void register(@NotNull Action action, @Nullable final Descriptor keystroke) {
    /**
     * No keystroke, nothing to register.
     */
    if (keystroke == null) return;

    /**
     * Register shortcut.
     */
    final Integer key = keyOf(keystroke);
    // The first action for a key is stored as an immutable singleton list. A second action
    // replaces it with an ArrayList of two, and a third is appended to that list.
    final List actions = (List) shortcuts.get(key);
    if (actions == null) {
      final List newActions = Collections.singletonList(action);
      shortcuts.put(key, newActions);
    } else {
      /**
       * A singleton list is immutable; replace it with a mutable copy.
       */
      List newActions;
      if (actions.size() == 1) {
        newActions = new ArrayList(actions);
        shortcuts.put(key, newActions);
      } else {
        newActions = actions;
      }
      newActions.add(action);
    }
  }

  final void unregister(@NotNull Action action, @Nullable final Descriptor keystroke) {
    /**
     * No keystroke, nothing to unregister.
     */
    if (keystroke == null) return;

    /**
     * Unregister shortcut.
     */
    final Integer key = keyOf(keystroke);
    // The keystroke must have been registered. With one action left the key is dropped entirely;
    // otherwise the action is removed and at least one must remain.
    final List actions = (List) shortcuts.get(key);
    Assertions.assertNotNull(actions);

    if (actions.size() == 1) {
      /**
       * Remove shortcut.
       */
      Assertions.assertTrue(actions.contains(action));
      shortcuts.remove(key);
    } else {
      Assertions.assertTrue(actions.remove(action));
      Assertions.assertTrue(actions.size() > 0);
    }
  }

  /**
   * Registered actions by key code combined with modifiers.
   */
  private final Map shortcuts;

  private boolean runShortcut(final int code, final Event event) {
    // Example: code 's' with Ctrl held gives 's' | SWT.CTRL, the same key that keyOf builds for a
    // Ctrl+s descriptor.
    final int key = code | (event.stateMask & SWT.MODIFIER_MASK);

    /**
     * Lookup matching shortcuts.
     */
    final List actions = (List) shortcuts.get(key);
    if (actions == null) return false;

    /**
     * Pick the enabled action with the largest size.
     */
    Action run = null;
    // Disabled actions are skipped, and ties keep the earlier action: for enabled A (size 2), C
    // (size 5) and D (size 5), C runs.
    for (Iterator i = actions.iterator(); i.hasNext(); ) {
      final Action action = (Action) i.next();
      if (!action.isEnabled() || run != null && action.getSize() <= run.getSize()) continue;
      run = action;
    }

    if (run != null) {
      /**
       * Run action.
       */
      LOG.info("Pressed shortcut " + Descriptor.of(
          (event.stateMask & SWT.MODIFIER_MASK), code
      ));
      // Only one action runs per press. Returning true stops handleEvent from also trying the
      // character.
      run.run();

      /**
       * Handled.
       */
      event.doit = false;
      return true;
    }

    return false;
  }

  @NotNull
  private static KeyBindings getOrCreate(final @NotNull Control control) {
    // There is one adapter per control, found through the control's data slot. Listeners are added
    // only when the adapter is first created, so the same adapter is never registered twice on a
    // control.
    KeyBindings adapter = (KeyBindings) control.getData("miratra.keyListener");
    if (adapter == null) {
      /**
       * Create listener and attach to control.
       */
      adapter = new KeyBindings();
      control.setData("miratra.keyListener", adapter);
      control.addListener(SWT.KeyDown, adapter);
      control.addListener(SWT.Traverse, adapter);
    }
    return adapter;
  }

  @NotNull
  private static Integer keyOf(final @NotNull Descriptor keystroke) {
    // Uses the lower-cased character, so registering Ctrl+S and Ctrl+s yields the same key.
    return keystroke.getLowerChar() | keystroke.getModifiers();
  }
}
