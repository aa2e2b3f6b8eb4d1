/*
 * A report choice whose selected flag can also be written, as exportTo in CrashFootprintOption
 * does.
 */
package bravarix;

public interface MutableReportChoice extends ReportChoice {
    void setSelected(boolean val);
}
