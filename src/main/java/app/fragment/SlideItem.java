/*
 * One playlist entry, ordered by its index; it holds a position and end, a visited flag, start and
 * end fraction ranges, its media track and the owning track load state.
 */
package app.fragment;

import content.model.MediaItem;
import math.Fraction;
import math.FractionRange;

public class SlideItem implements Comparable {
  public int end;
  public int position;
  public boolean visited;
  public FractionRange startRange;
  public FractionRange endRange;
  public MediaItem track;
  public int index;
  public TrackLoadState parent;

  public SlideItem(TrackLoadState parent, int index) {
    this.parent = parent;
    this.index = index;
    visited = false;
    startRange = new FractionRange(new Fraction(0, 0),
        new Fraction(0, 0));
    endRange = new FractionRange(new Fraction(0, 0),
        new Fraction(0, 0));
  }

  public int getPosition() {
    return position;
  }

  public void setEnd(int end) {
    this.end = end;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public int compareTo(Object other) {
    // Equals this index minus the other index, so 2 against 5 gives -3; the other object must be a
    // SlideItem.
    return (index + 1) - (((SlideItem) other).index + 1);
  }
}
