package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class KeyBinding2 implements ShortcutBinding {
    final String commandId;
    private String keySequence;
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

    public KeyBinding2 setKeySequence(@Nullable String keySequence) {
        this.keySequence = keySequence;
        return this;
    }

    public KeyBinding2 setCategory(@Nullable String category) {
        this.category = category;
        return this;
    }

    public void setDefault(int mask, int keyCode) {
        this.setDefault(Descriptor.of(mask, keyCode));
    }

    public void setDefault(@Nullable Descriptor stroke) {
        this.setDefaults(stroke, stroke);
    }

    public void setDefaults(int mask, int keyCode, int macMask, int macKeyCode) {
        this.setDefaults(keyCode != 0 ? Descriptor.of(mask, keyCode) : null, macKeyCode != 0 ? Descriptor.of(macMask, macKeyCode) : null);
    }

    public void setDefaults(@Nullable Descriptor stroke, @Nullable Descriptor macStroke) {
        if (macStroke != null) {
            this.validateStroke(macStroke, true);
        }

        if (stroke != null) {
            this.validateStroke(stroke, false);
        }

        this.defaultStroke = Platform2.isMac() ? macStroke : stroke;
    }

    // Rejects default keystrokes that are not allowed as defaults.
    private void validateStroke(Descriptor stroke, boolean macVariant) {
        int keyCode = stroke.getKeyCode();
        Assertions.assertTrue(this.isAllowedKey(keyCode, macVariant), keyCode + " should not be used by default");
        if (!macVariant) {
            return;
        }

        Assertions.assertTrue(keyCode != 16777225);
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(4194304, 44)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(4194304, 72)));
        Assertions.assertTrue(
                !Objects.equals(stroke, Descriptor.of(4259840, 72)));
        if (!DebugFlags.debug) {
            return;
        }

        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(4259840, 68)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, 16777236)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, 16777237)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, 16777239)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0, 16777240)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777217)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777218)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777219)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777220)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777226)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777227)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777228)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777229)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777230)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777231)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777232)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x40000, 16777233)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x400000, 96)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 51)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x460000, 51)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 52)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x460000, 52)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 53)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 65)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 66)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 70)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 76)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 77)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 89)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x400000, 32)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x410000, 32)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x400000, 16777230)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x410000, 16777230)));
        Assertions.assertTrue(!Objects.equals(stroke, Descriptor.of(0x420000, 47)));
    }

    private boolean isAllowedKey(int keyCode, boolean macVariant) {
        if (MathUtil.isBetween(16777226L, keyCode, 16777237L)) {
            return true;
        }
        if (MathUtil.isBetween(65L, keyCode, 90L)) {
            return true;
        }
        if (MathUtil.isBetween(48L, keyCode, 57L)) {
            return true;
        }
        if (MathUtil.isBetween(16777217L, keyCode, 16777220L)) {
            return true;
        }
        if (!macVariant && keyCode == 16777225) {
            return true;
        }
        return keyCode == 27 || keyCode == 9 || keyCode == 8 || keyCode == '\r' || keyCode == 44 || keyCode == 46 || keyCode == 45 || keyCode == ' ' || keyCode == 16777223 || keyCode == 16777221 || keyCode == 127 || keyCode == 16777224 || keyCode == 16777222 || keyCode == 16777263 || keyCode == 16777258 || keyCode == 16777261 || keyCode == 16777259;
    }
}
