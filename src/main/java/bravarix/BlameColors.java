/*
 * Holds a fixed palette of SWT colors for drawing blame rows. Text, background, border, highlight,
 * separator and marker each come in a normal, selected and hover variant, and each of their
 * getters picks one by the same priority: selected beats hover, and hover beats normal. Header,
 * footer, line and fill have one color each, whatever the row state. The class stores the Color
 * references it is given and never creates or disposes them.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;

public class BlameColors {

    /**
     * Each part has three variants, with normal, selected and hover in that order; the getters
     * below pick among them.
     */
    private final Color textColor;
    private final Color textSelectedColor;
    private final Color textHoverColor;
    private final Color backgroundColor;
    private final Color backgroundSelectedColor;
    private final Color backgroundHoverColor;
    private final Color borderColor;
    private final Color borderSelectedColor;
    private final Color borderHoverColor;
    private final Color highlightColor;
    private final Color highlightSelectedColor;
    private final Color highlightHoverColor;

    private final Color separatorColor;
    private final Color separatorSelectedColor;
    private final Color separatorHoverColor;

    private final Color markerColor;
    private final Color markerSelectedColor;
    private final Color markerHoverColor;

    /**
     * These four colors have no selected or hover variant.
     */
    private final Color headerColor;
    private final Color footerColor;
    private final Color lineColor;
    private final Color fillColor;

    /**
     * Takes twenty-two Color parameters by position, in the same order as the fields. Because they
     * share one type, two swapped arguments still compile and only show up as wrong colors.
     * Nothing is checked for null, so a null argument comes back unchanged from its getter.
     */
    public BlameColors(Color textColor, Color textSelectedColor, Color textHoverColor, Color backgroundColor, Color backgroundSelectedColor, Color backgroundHoverColor, Color borderColor, Color borderSelectedColor, Color borderHoverColor, Color highlightColor, Color highlightSelectedColor, Color highlightHoverColor, Color separatorColor, Color separatorSelectedColor, Color separatorHoverColor, Color markerColor, Color markerSelectedColor, Color markerHoverColor, Color headerColor, Color footerColor, Color lineColor, Color fillColor) {
        this.textColor = textColor;
        this.textSelectedColor = textSelectedColor;
        this.textHoverColor = textHoverColor;
        this.backgroundColor = backgroundColor;
        this.backgroundSelectedColor = backgroundSelectedColor;
        this.backgroundHoverColor = backgroundHoverColor;
        this.borderColor = borderColor;
        this.borderSelectedColor = borderSelectedColor;
        this.borderHoverColor = borderHoverColor;
        this.highlightColor = highlightColor;
        this.highlightSelectedColor = highlightSelectedColor;
        this.highlightHoverColor = highlightHoverColor;

        this.separatorColor = separatorColor;
        this.separatorSelectedColor = separatorSelectedColor;
        this.separatorHoverColor = separatorHoverColor;

        this.markerColor = markerColor;
        this.markerSelectedColor = markerSelectedColor;
        this.markerHoverColor = markerHoverColor;

        this.headerColor = headerColor;
        this.footerColor = footerColor;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
    }

    /**
     * Selection is checked first, so getTextColor(true, true) returns textSelectedColor. The hover
     * color is used only when the row is hovered but not selected. With both flags false, the
     * normal color is returned.
     */
    public Color getTextColor(boolean isRowSelected, boolean isRowHovered) {
        if(isRowSelected) {
            return textSelectedColor;
        }
        if(isRowHovered) {
            return textHoverColor;
        }
        return textColor;
    }

    public Color getBackgroundColor(boolean isRowSelected, boolean isRowHovered) {
        if(isRowSelected) {
            return backgroundSelectedColor;
        }
        if(isRowHovered) {
            return backgroundHoverColor;
        }
        return backgroundColor;
    }

    public Color getBorderColor(boolean isRowSelected, boolean isRowHovered) {
        if(isRowSelected) {
            return borderSelectedColor;
        }
        if(isRowHovered) {
            return borderHoverColor;
        }
        return borderColor;
    }

    public Color getHighlightColor(boolean isRowSelected, boolean isRowHovered) {
        if(isRowSelected) {
            return highlightSelectedColor;
        }
        if(isRowHovered) {
            return highlightHoverColor;
        }
        return highlightColor;
    }

    public Color getSeparatorColor(boolean isRowSelected, boolean isRowHovered) {
        if(isRowSelected) {
            return separatorSelectedColor;
        }
        if(isRowHovered) {
            return separatorHoverColor;
        }
        return separatorColor;
    }

    /**
     * Follows the same selected-then-hover priority as the other state getters, even though its
     * parameters are named differently.
     */
    public Color getMarkerColor(boolean selected, boolean hovered) {
        if(selected) {
            return markerSelectedColor;
        }
        if(hovered) {
            return markerHoverColor;
        }
        return markerColor;
    }

    /**
     * The header, footer, line and fill getters ignore row state and return the stored reference.
     */
    public Color getHeaderColor() {
        return headerColor;
    }

    public Color getFooterColor() {
        return footerColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public Color getFillColor() {
        return fillColor;
    }
}
