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
	
    public AudioList stats = new AudioList();

    public OrderedList ordered;

    public LinkList memoryCache = new LinkList();
    public DatedEntryList diskCache = new DatedEntryList();

    public SortedPageList bitmapCache = new SortedPageList();

    public ContainerList resources = new ContainerList();
    
    public VideoList counters = new VideoList();
    public ImageList timers = new ImageList();
    public NoteList sessions = new NoteList();

    public MapStore store = new MapStore();
    
	@Override
	public void put(String key, Object val){
		// Values go to the backing MapStore, not to any of the model lists.
		this.store.put(key,val);
	}
	
    /**
     * Clears memoryCache first, then every other list through clearSecondary.
     */
    public void clearAll() {
        this.memoryCache.clear();
        this.clearSecondary();
    }

    /**
     * Leaves memoryCache untouched, which is the only difference from clearAll.
     */
    public void clearSecondary() {
        this.diskCache.clear();
        this.bitmapCache.clear();
        this.resources.clear();
        this.stats.clear();
        this.counters.clear();
        this.timers.clear();
        this.sessions.clear();
    }



    /**
     * Creates the shared instance on first use. It is synchronized so two concurrent first calls
     * cannot each create one.
     */
    public static synchronized CacheManager getInstance() {
    	if (instance == null) {
    		instance = new CacheManager();
    	}
    	return instance;
    }

    public static CacheManager instance = null;

    public synchronized AudioList getStats() {
    	return this.stats;
    }
    

    /**
     * Opens every list in the same order clearAll clears them, memoryCache first.
     */
    public synchronized void openAll() {
        this.memoryCache.rebuildIndex();
        this.diskCache.rebuildIndex();
        this.bitmapCache.rebuildIndex();
        this.resources.rebuildIndex();
        this.stats.rebuildIndex();
        this.counters.rebuildIndex();
        this.timers.rebuildIndex();
        this.sessions.rebuildIndex();
    }
}
