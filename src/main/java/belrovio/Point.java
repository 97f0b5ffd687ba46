/*
 * Holds a mutable two-dimensional point as public x and y doubles, both starting at zero.
 */
package belrovio;

public class Point {
  public double x = 0;
  public double y = 0;
}
