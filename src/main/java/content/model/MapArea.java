/*
 * Rectangular region with an entity ID, list position, shape, title and its own initially empty
 * ItemGroup collection.
 */
package content.model;

public class MapArea extends Entity {
	public int bottom = 0;
	public int right = 0;
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
	public int index = 0;
	public String shape = "regular";
	public String title = "";
	public TypedCollection<ItemGroup> media = null;
	public MapArea(int aID, int aLeft, int aTop, int aWidth, int aHeight, int aIndex) {
		super(aID);
		left = aLeft;
		top = aTop;
		width = aWidth;
		height = aHeight;
		// Computed once here, so later changes to left, top, width or height do not update right
		// and bottom; left 10, width 5 gives right 15.
		right = left + width;
		bottom = top + height;
		media = new TypedCollection<ItemGroup>();
		index = aIndex;
	}
	public int getWidth() {
		return width;
	}
	@Override
	public String toString() {
		return String.format("x=%d y=%d w=%d h=%d index=%d type=%s title=%s", left, top, width, height, index, shape, title);
	}	
}
