/*
 * Read side of a report option: whether it is selected and its default file name.
 */
package bravarix;

public interface ReportChoice {
    boolean isSelected();

    String defaultFileName();
}
