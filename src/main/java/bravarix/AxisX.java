/*
 * Marker Axis value that prints as "x"; shared as LayoutUtil.AXIS_X.
 */
package bravarix;

class AxisX implements Axis {
  public String toString() {
    return "x";
  }
}
