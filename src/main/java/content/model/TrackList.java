package content.model;

/** A list of `Track` objects. */
public class TrackList extends IndexedList {
	@Override
	public void addItem(Object aObj) {
		Track trk = (Track) aObj;
		// The index is set to the list size before appending, so indices follow list order while
		// items are only appended.
		trk.index = items.size();
		items.add(trk);
	}
}
