/*
 * ItemGroup with a section start and size, the size also exposed through a getter.
 */
package content.model;

public class SectionGroup extends ItemGroup {
	public int sectionStart;
	public int sectionSize;
	public int getSectionSize() {
		return sectionSize;
	}
}
