package content.model;

import app.billing.error.BillingException;
import app.plist.parse.CacheManager;

import java.lang.ref.WeakReference;

/** A reference to content. */
public class MediaRef extends Entity {
	public int itemId;
	public int videoId;
	public int overlayId;
	public WeakReference<Reference> cachedItem;
	public WeakReference<Frame> cachedVideo;
	public WeakReference<Overlay> cachedOverlay;
	public String label;
	public int rank;
	
	/** Create an empty, unconfigured `MediaRef`. */
	public MediaRef(int aID) {
		super(aID);
	}
	public void setItemId(int aID) {
		// Zero is ignored and the previous ID stays. Otherwise itemId is set before the lookup, so
		// it is kept even if the lookup fails; cachedItem then holds nothing.
		if(aID == 0) {
			return;
		}
		itemId = aID;
		try {
			Reference aRef = (Reference) CacheManager.getInstance().authors.findById(itemId);
			// The referenced item is held weakly, so cachedItem.get() may return null.
			cachedItem = new WeakReference<Reference>(aRef);
		}
		catch(BillingException e) {
			cachedItem = null;
		}
	}
	public void setVideoId(int aID) {
		if(aID == 0) {
			return;
		}
		videoId = aID;
		try {
			Frame aRef = (Frame) CacheManager.getInstance().sessions.findById(aID);
			cachedVideo = new WeakReference<Frame>(aRef);
		}
		catch(BillingException e) {
			cachedVideo = null;
		}
	}
	
	public void setOverlayId(int aID) {
		if(aID == 0) {
			return;
		}
		// overlayId is stored before the lookup, so it is kept even when the lookup throws.
		overlayId = aID;
		try {
			Overlay aRef = (Overlay) CacheManager.getInstance().topics.findById(overlayId);
			cachedOverlay = new WeakReference<Overlay>(aRef);
		}
		catch(BillingException e) {
			cachedOverlay = null;
		}
	}
}
