package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Texts shared by many dialogs and actions. The Localizer translates them when they are shown.
 */
public final class Messages {
    public static final String ELLIPSIS = "...";

    private Messages() {
    }

    @NotNull
    public static String localize(@NotNull String text) {
        return text;
    }

    /**
     * The label of an action that asks for more input before it is done.
     */
    @NotNull
    public static String toActionLabel(@NotNull String label) {
        return label.endsWith(ELLIPSIS) ? label : label + ELLIPSIS;
    }

    @NotNull
    public static String getFieldHint(@NotNull String fieldName) {
        return "Please enter a valid value for '" + fieldName + "'.";
    }

    @NotNull
    public static String getAffirmationText() {
        return "OK";
    }

    @NotNull
    public static String cancelText() {
        return "Cancel";
    }

    @NotNull
    public static String getExitLabel() {
        return "Exit";
    }

    @NotNull
    public static String closeLabel() {
        return "Close";
    }

    @NotNull
    public static String backLabel() {
        return "< Back";
    }

    @NotNull
    public static String nextLabel() {
        return "Next >";
    }

    @NotNull
    public static String finishLabel() {
        return "Finish";
    }

    @NotNull
    public static String getBrowseTooltip() {
        return "Browse";
    }
}
