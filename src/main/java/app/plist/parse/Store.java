/*
 * A minimal key-value sink with a single put operation, implemented by MapStore and by
 * CacheManager, which passes its puts to a MapStore.
 */
package app.plist.parse;

public interface Store {

	public void put(String key, Object val);
}
