/*
 * A Vector of Joint, adding no members of its own.
 */
package unnamed;

import java.util.Vector;

public class SegmentList extends Vector<Joint>
{
}
