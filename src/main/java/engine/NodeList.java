/*
 * A Vector of Node, adding no members of its own.
 */
package engine;

import java.util.Vector;

public class NodeList extends Vector<Node> {
}
