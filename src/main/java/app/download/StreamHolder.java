package app.download;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class StreamHolder {
	
	public WeakReference <InputStream> streamRef;
	public byte[] data;
	
	public StreamHolder(InputStream str, byte[] data, Request request) {
		new WeakReference<Request>(request);
		this.streamRef=new WeakReference<InputStream>(str);
		this.data=data;
	}
	
	public boolean matches(InputStream other){
		throw new NullPointerException();
	}
	
	
}
