/*
 * A Vector of RopeNode, adding no members of its own.
 */
package app.rope;

import java.util.Vector;

public class NodeList extends Vector<RopeNode> {
}
