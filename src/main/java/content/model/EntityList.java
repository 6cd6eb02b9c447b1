/*
 * Keeps entities in insertion order with at most one entry per non-zero ID, plus a parallel ids
 * array used by findById. Additions go through insertAt or registerEntity, which look the ID up
 * and only add when findById throws BillingException. Additions and removals set dirty, and the
 * next findById rebuilds ids from items. Subclasses override rebuildIndex to sort items before the
 * ids are rebuilt, so a lookup can reorder the list.
 */
package content.model;

import app.billing.error.BillingException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/** Lookup table for model elements. */
public class EntityList implements List {
	public List<Entity> items = new LinkedList<Entity>();
	public boolean dirty = false;
	/**
	 * When dirty is false, ids[i] is the entityId of items.get(i); findById relies on that
	 * alignment.
	 */
	public int[] ids = {};

	/** Add an object unless one with the same ID is already present.
	 * @param aNEntity Entity to add.
	 * @param i Insertion slot to use if the object is not found in the list.
	 */
	public synchronized void insertAt(Entity aNEntity, int i) {
		// Null entities and entities with ID 0 are ignored without error.
		if(aNEntity == null || aNEntity.entityId == 0) {
			return;
		}
		try {
			// A found ID means a duplicate, so nothing is added; only the exception path inserts.
			findById(aNEntity.entityId);
		}
		catch(BillingException e) {
			items.add(i, aNEntity);
			dirty = true;
		}
	}

	public synchronized Entity registerEntity(Entity aNEntity) {
		if(aNEntity == null || aNEntity.entityId == 0) {
			return null;
		}
		try {
			// Returns the entity already stored under that ID, which may be a different object
			// from the argument.
			return findById(aNEntity.entityId);
		}
		catch(BillingException e) {
			items.add(aNEntity);
			dirty = true;
			return aNEntity;
		}
	}

	@Override
	public Object get(int i) {
		return items.get(i);
	}

	public synchronized void rebuildIndex() {
		int count = 0;
		int[] newids = new int[items.size()];
		for(Entity eachEntity : items) {
			newids[count++] = eachEntity.entityId;
		}
		dirty = false;
		ids = newids;
	}

	public synchronized Entity findById(int aId) throws BillingException {
		// Pending changes are indexed first; in a sorting subclass this also reorders items.
		if(dirty) {
			rebuildIndex();
		}
		int length = ids.length;
		for(int i = 0; i < length; i++) {
			if(ids[i] == aId) {
				return items.get(i);
			}
		}
		// A missing ID is reported by exception, never by returning null.
		throw new BillingException();
	}
	synchronized public void add(int compoundIndex, Entity o) {
		// Since o is typed Entity, this check only rejects null.
		if(!(o instanceof Entity)) {
			return;
		}
		insertAt((Entity) o, compoundIndex);
	}
	public boolean add(Entity object) {
		// True for a new entity and also for a duplicate ID, since registerEntity then returns the
		// stored one; false only for null or ID 0.
		return registerEntity(object) != null;
	}

	@Override
	public void add(int index, Object object) {
		// A non-Entity argument throws ClassCastException here.
		add(index, (Entity) object);
	}
	@Override
	public boolean add(Object object) {
		return add((Entity) object);
	}

	@Override
	public boolean addAll(int index, Collection collection) {
		int before = items.size();
		for(Entity eachEntity : (Collection<Entity>)collection) {
			// Every entity goes to the same index, so the batch ends up reversed: adding [a, b] at
			// 0 to [c] gives [b, a, c].
			insertAt(eachEntity, index);
		}
		return items.size() != before;
	}
	@Override
	public boolean addAll(Collection collection) {
		for(Entity eachEntity : (Collection<Entity>)collection) {
			add(eachEntity);
		}
		// Returns true even when every entity was skipped as null, zero or duplicate.
		return true;
	}

	@Override
	public void clear() {
		items.clear();
		// An empty list has an empty index, so it counts as clean.
		ids = new int[] {};
		dirty = false;
	}
	@Override
	public boolean contains(Object object) {
		// Uses the items' equals, not their IDs.
		return items.contains(object);
	}

	@Override
	public boolean containsAll(Collection collection) {
		return items.containsAll(collection);
	}

	@Override
	public int indexOf(Object object) {
		return items.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public Iterator<Entity> iterator() {
		return items.iterator();
	}
	@Override
	public int lastIndexOf(Object object) {
		return items.lastIndexOf(object);
	}

	@Override
	public ListIterator<Entity> listIterator() {
		return items.listIterator();
	}

	@Override
	public ListIterator<Entity> listIterator(int index) {
		return items.listIterator(index);
	}

	@Override
	public Object remove(int index) {
		return null;
	}
	@Override
	public boolean remove(Object object) {
		boolean removed = items.remove(object);
		// Set even when nothing was removed, which only costs an extra rebuild.
		dirty = true;
		return removed;
	}

	@Override
	public boolean removeAll(Collection collection) {
		boolean removed = items.removeAll(collection);
		dirty = true;
		return removed;
	}

	@Override
	public boolean retainAll(Collection collection) {
		boolean removed = items.retainAll(collection);
		dirty = true;
		return removed;
	}

	@Override
	public Object set(int index, Object element) {
		Entity keep = (Entity) element;
		return null;
	}
	@Override
	public int size() {
		return items.size();
	}
	@Override
	public List subList(int fromIndex, int toIndex) {
		return null;
	}

	@Override
	public Object[] toArray() {
		return items.toArray();
	}
	@Override
	public Object[] toArray(Object[] array) {
		return items.toArray(array);
	}
}
