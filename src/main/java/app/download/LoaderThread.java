/*
 * Runs a looper thread that takes requests from a shared blocking queue and serves them one at a
 * time. It builds a byte, XML or bitmap fetcher from each request's type and runs its fetch on
 * this thread. A stop request or an interrupt ends the loop and quits the looper, while other
 * threads cancel or inspect the running fetcher through the synchronized methods.
 */
package app.download;

import android.os.HandlerThread;

import java.util.concurrent.BlockingQueue;

public class LoaderThread extends HandlerThread {
	public HttpFetcher currentLoader;
	public BlockingQueue<Request> requests;
	
    public LoaderThread(String name, BlockingQueue<Request> requests) {
		super(name);
		this.requests=requests;
	}
    
    public synchronized void stopLoader(){
    	if (currentLoader!=null){
    		currentLoader.cancelFetch();
    		currentLoader=null;
    	}
    }
    
    @Override
    public void onLooperPrepared() {
    	super.onLooperPrepared();
    	try {
			while (true){
				Request req= requests.take();
				// A stop request ends the loop, so requests queued behind it are never taken.
				if (req==null || req.stopSignal)
					break;
				HttpFetcher loader;
				// stopLoader may clear currentLoader at any time, so the fetch runs on the one set here
				synchronized (this) {
					if (req.type.equalsIgnoreCase(Request.TYPE_BYTE))
						currentLoader=new HttpFetcher("URLLoaderThread", req);
					else if (req.type.equalsIgnoreCase(Request.TYPE_XML))
						currentLoader=new XmlLoader("URLLoaderThread", req);
					else if (req.type.equalsIgnoreCase(Request.TYPE_BITMAP))
						currentLoader =new StreamBitmapDecoder("URLLoaderThread", req);
					loader = currentLoader;
				}
				loader.fetch();
				
			}
		} catch (InterruptedException e) {
		}
		quit();
	}
    
    public synchronized Request getCurrentRequest(){
    	if (currentLoader==null)
    		return null;
    	else
    		return currentLoader.request;
    }
}
