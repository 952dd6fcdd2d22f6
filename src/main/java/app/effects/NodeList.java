/*
 * A Vector of TrailNode, adding no members of its own.
 */
package app.effects;

import java.util.Vector;

public class NodeList extends Vector<TrailNode> {
}
