package app.auth;

import java.util.HashSet;
import java.util.Set;

import content.model.Entity;

/**
 * The signed-in user of the last content answer (user-info) and the ids of its favourite
 * presentations.
 */
public class IdSet extends Entity {
    public static IdSet current;

    public int id;
    public int userId;
    public int firstUserId;
    public final Set<Integer> favorites = new HashSet<Integer>();

    public IdSet(int id) {
        super(id);
        this.id = id;
        this.userId = id;
        this.firstUserId = id;
    }

    public void addIfValid(int presentationRef) {
        if (presentationRef > 0) {
            favorites.add(presentationRef);
        }
    }

    public void clear() {
        favorites.clear();
    }
}
