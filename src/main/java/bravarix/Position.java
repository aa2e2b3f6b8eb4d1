/*
 * setPosition makes the previous coordinates equal the current ones.
 */
package bravarix;

public class Position {
  public int x, y;
  public int prevX, prevY;

  public void setPosition(int x, int y) {
    this.x = prevX = x;
    this.y = prevY = y;
  }
}
