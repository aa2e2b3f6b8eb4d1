/*
 * Holds a command's key binding: its command id, an optional key sequence and category set through
 * chained setters, and a default keystroke. All default setters lead into setDefaults. It checks
 * each given stroke against a general list of allowed key codes and, for the Mac variant, against
 * exact combinations that are refused. It then keeps only the stroke for the running platform. The
 * checks go through Assertions, so a refused default is caught when it is set rather than when it
 * is looked up.
 */
package bravarix;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

public final class KeyBinding2 implements ShortcutBinding {
    final String commandId;
    private String keySequence;
    /**
     * Only the stroke for the running platform is kept here; the other variant is validated and
     * then dropped. Null means no default.
     */
    @Nullable Descriptor defaultStroke;
    @Nullable String category;

    KeyBinding2(String commandId) {
        this.commandId = commandId;
    }

    @Override
    public String getCommandId() {
        return this.commandId;
    }

    @Override
    public @Nullable String getKeySequence() {
        return this.keySequence;
    }

    /**
     * Returns this so setters can chain, e.g. new
     * KeyBinding2(id).setKeySequence(seq).setCategory(cat).
     */
    public KeyBinding2 setKeySequence(@Nullable String keySequence) {
        this.keySequence = keySequence;
        return this;
    }

    public KeyBinding2 setCategory(@Nullable String category) {
        this.category = category;
        return this;
    }

    /**
     * Builds one stroke from mask and key code and uses it for every platform; see
     * setDefault(Descriptor).
     */
    public void setDefault(int mask, int keyCode) {
        this.setDefault(Descriptor.of(mask, keyCode));
    }

    /**
     * Passes the same stroke as both variants, so it must also pass the stricter Mac checks. A
     * stroke on SWT.INSERT, for example, is refused even when the program runs elsewhere.
     */
    public void setDefault(@Nullable Descriptor stroke) {
        this.setDefaults(stroke, stroke);
    }

    /**
     * A key code of 0 becomes null, meaning no default on that platform and no validation.
     * Example: setDefaults(SWT.CTRL, SWT.F5, 0, 0) leaves defaultStroke null on a Mac and Ctrl+F5
     * elsewhere.
     */
    public void setDefaults(int mask, int keyCode, int macMask, int macKeyCode) {
        this.setDefaults(keyCode != 0 ? Descriptor.of(mask, keyCode) : null, macKeyCode != 0 ? Descriptor.of(macMask, macKeyCode) : null);
    }

    public void setDefaults(@Nullable Descriptor stroke, @Nullable Descriptor macStroke) {
        // Both variants are validated whatever the platform, so a refused Mac stroke is caught on
        // any machine, and the reverse.
        if (macStroke != null) {
            this.validateStroke(macStroke, true);
        }

        if (stroke != null) {
            this.validateStroke(stroke, false);
        }

        // Picks one variant. A null chosen variant clears any earlier default even when the other
        // variant was non-null.
        this.defaultStroke = Platform2.isMac() ? macStroke : stroke;
    }

    // Rejects default keystrokes that are not allowed as defaults.
    private void validateStroke(Descriptor stroke, boolean macVariant) {
        // Only the key code is tested against the allowed list here; modifiers matter only in the
        // exact-stroke comparisons below, which run for the Mac variant alone.
        int keyCode = stroke.getKeyCode();
        Assertions.assertTrue(this.isAllowedKey(keyCode, macVariant), keyCode + " should not be used by default");
        // A non-Mac stroke needs only an allowed key code; any modifier mask passes.
        if (!macVariant) {
            return;
        }

        // The strokes below are compared with Objects.equals, so only a match on both modifier
        // mask and key code is refused; SWT.COMMAND with a different key code passes.
        Assertions.assertTrue(keyCode != SWT.INSERT);
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND, 44)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND, 72)));
        Assertions.assertTrue(
                !Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.ALT, 72)));
        // The longer list of refused Mac strokes is enforced only while DebugFlags.debug is set;
        // otherwise only the checks above apply.
        if (!DebugFlags.debug) {
            return;
        }

        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.ALT, 68)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, SWT.F11)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, SWT.F12)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, SWT.F14)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, SWT.F15)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.ARROW_UP)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.ARROW_DOWN)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.ARROW_LEFT)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.ARROW_RIGHT)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F1)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F2)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F3)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F4)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F5)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F6)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F7)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.CTRL, SWT.F8)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND, 96)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 51)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.CTRL | SWT.SHIFT, 51)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 52)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.CTRL | SWT.SHIFT, 52)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 53)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 65)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 66)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 70)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 76)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 77)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 89)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND, 32)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.ALT, 32)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND, SWT.F5)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.ALT, SWT.F5)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(SWT.COMMAND | SWT.SHIFT, 47)));
    }

    /**
     * Tests the key code alone, delegating each range test to MathUtil.isBetween with the bounds
     * shown. Insert counts as allowed only for the non-Mac variant.
     */
    private boolean isAllowedKey(int keyCode, boolean macVariant) {
        if (MathUtil.isBetween(SWT.F1, keyCode, SWT.F12)) {
            return true;
        }
        // Two numeric code ranges, 65 to 90 and 48 to 57, are each accepted as a whole.
        if (MathUtil.isBetween(65L, keyCode, 90L)) {
            return true;
        }
        if (MathUtil.isBetween(48L, keyCode, 57L)) {
            return true;
        }
        if (MathUtil.isBetween(SWT.ARROW_UP, keyCode, SWT.ARROW_RIGHT)) {
            return true;
        }
        if (!macVariant && keyCode == SWT.INSERT) {
            return true;
        }
        // The remaining single keys, including '\r' and ' ' and the four keypad operators; any
        // other code, such as SWT.F13, is refused.
        return keyCode == SWT.ESC || keyCode == SWT.TAB || keyCode == SWT.BS || keyCode == '\r' || keyCode == 44 || keyCode == 46 || keyCode == 45 || keyCode == ' ' || keyCode == SWT.HOME || keyCode == SWT.PAGE_UP || keyCode == SWT.DEL || keyCode == SWT.END || keyCode == SWT.PAGE_DOWN || keyCode == SWT.KEYPAD_DIVIDE || keyCode == SWT.KEYPAD_MULTIPLY || keyCode == SWT.KEYPAD_SUBTRACT || keyCode == SWT.KEYPAD_ADD;
    }
}
