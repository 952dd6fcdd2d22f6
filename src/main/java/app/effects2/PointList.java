/*
 * A Vector of Point, adding no members of its own.
 */
package app.effects2;

import java.util.Vector;

public class PointList extends Vector<Point> {
}
