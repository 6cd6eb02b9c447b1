/*
 * SectionGroup with the integer rank that OrderComparator sorts by.
 */
package content.model;

public class RankedSection extends SectionGroup {
	public int rank;
}
