package bravarix;

/**
 * A custom-drawn control that draws its focus itself.
 */
public interface FocusableControl {
    boolean isFocusDrawn();
}
