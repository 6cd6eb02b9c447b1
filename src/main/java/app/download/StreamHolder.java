/*
 * Keeps an input stream only through a weak reference, alongside the multipart boundary bytes; the
 * request argument is not stored.
 */
package app.download;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class StreamHolder {
	
	public WeakReference <InputStream> streamRef;
	public byte[] boundary;
	
	public StreamHolder(InputStream stream, byte[] boundary, Request request) {
		this.streamRef=new WeakReference<InputStream>(stream);
		this.boundary=boundary;
	}
	
	public boolean onPart(InputStream part){
		throw new NullPointerException();
	}
	
	
}
