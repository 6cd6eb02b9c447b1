/*
 * Holds the parsed content lists for the whole process, plus a key-value MapStore, and is reached
 * through the synchronized getInstance. put forwards to the MapStore, clearAll and clearSecondary
 * empty the lists, and openAll calls rebuildIndex on each list.
 */
package app.plist.parse;

import content.model.AudioList;
import content.model.ContainerList;
import content.model.DatedEntryList;
import content.model.ImageList;
import content.model.LinkList;
import content.model.NoteList;
import content.model.OrderedList;
import content.model.SortedPageList;
import content.model.VideoList;

public class CacheManager implements Store {
	
    public AudioList presentations = new AudioList();

    /**
     * Starts out null, and no method here creates, clears or rebuilds it, unlike the other lists.
     */
    public OrderedList ordered;

    public LinkList markers = new LinkList();
    public DatedEntryList events = new DatedEntryList();

    public SortedPageList contentTypes = new SortedPageList();

    public ContainerList modules = new ContainerList();
    
    public VideoList authors = new VideoList();
    public ImageList topics = new ImageList();
    public NoteList sessions = new NoteList();

    /**
     * put writes here; the MapStore creates its map on the first write.
     */
    public MapStore store = new MapStore();
    
	@Override
	public void put(String key, Object val){
		this.store.put(key,val);
	}
	
    /**
     * Clears markers first, then every other list through clearSecondary.
     */
    public void clearAll() {
        this.markers.clear();
        this.clearSecondary();
    }

    /**
     * Leaves markers untouched, which is the only difference from clearAll.
     */
    public void clearSecondary() {
        this.events.clear();
        this.contentTypes.clear();
        this.modules.clear();
        this.presentations.clear();
        this.authors.clear();
        this.topics.clear();
        this.sessions.clear();
    }



    /**
     * Creates the single instance on first use while holding the class lock, so concurrent first
     * calls get the same object. instance is public, so code that assigns it directly goes around
     * this method.
     */
    public static synchronized CacheManager getInstance() {
    	if (instance == null) {
    		instance = new CacheManager();
    	}
    	return instance;
    }

    public static CacheManager instance = null;

    public synchronized AudioList getPresentations() {
    	return this.presentations;
    }
    

    /**
     * Opens every list in the same order clearAll clears them, markers first.
     */
    public synchronized void openAll() {
        this.markers.rebuildIndex();
        this.events.rebuildIndex();
        this.contentTypes.rebuildIndex();
        this.modules.rebuildIndex();
        this.presentations.rebuildIndex();
        this.authors.rebuildIndex();
        this.topics.rebuildIndex();
        this.sessions.rebuildIndex();
    }
}
