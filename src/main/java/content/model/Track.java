/*
 * ItemGroup with sequence, position, ratio and enabled flag, plus ID and segment lists that start
 * null.
 */
package content.model;

import java.util.List;
import java.util.Vector;

/** A track made of segments. */
public class Track extends ItemGroup {
	public int sequence = 0;
	public int index;
	public float ratio = 0;
	public boolean enabled = false;
	public List<Integer> ids;
	public Vector<Segment> segments;
}
