/*
 * Tells PanelAligner whether detail panels sit side by side, which decides how their heights are
 * set.
 */
package bravarix;

public interface LayoutOrientation {
    boolean isHorizontalLayout();
}
