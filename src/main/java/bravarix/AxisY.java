/*
 * Marker Axis value that prints as "y"; shared as LayoutUtil.AXIS_Y.
 */
package bravarix;

class AxisY implements Axis {
  public String toString() {
    return "y";
  }
}
