/*
 * Empty marker type; LayoutUtil.AXIS_X and AXIS_Y are its instances.
 */
package bravarix;

public interface Axis {
}
