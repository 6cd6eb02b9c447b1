/*
 * Feeds requests into a blocking queue that a single LoaderThread, started on the first enqueue,
 * takes from. getInstance() supplies the shared queue; LogReporter creates its own queue.
 */
package app.download;

import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
	
	public static RequestQueue instance;
	public LoaderThread worker = null;
	
	public BlockingQueue<Request> pending;
	
	public static synchronized RequestQueue getInstance(){
		if(instance == null){
			instance = new RequestQueue();
		}
		return instance;
	}
	
	public RequestQueue(){
		pending = new LinkedBlockingQueue<Request>();
	}
	
	public void enqueue(Request request) {
		if(request == null){return;}
		try {
			pending.put(request);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(worker==null){
			worker = new LoaderThread("URLLoaderWorker", pending);
			worker.start();
		}
	}
	
	/**
	 * Drains the queue and posts FETCH_SUCCESS for each active request; inactive requests go back
	 * into the queue. It then calls stopLoader() if the worker's current request is active.
	 */
	public synchronized void dispatchPending(){
		ArrayList<Request> toDispatch = new ArrayList<Request>(pending.size());
		pending.drainTo(toDispatch);		
		for(Request request : toDispatch){
			if(request.active){
				Message message = request.handler.obtainMessage();
				message.what = ResponseHandler.FETCH_SUCCESS;
				message.obj = request;
				request.handler.sendMessage(message);
			} else {
				pending.add(request);
			}
		}
		if(worker !=null){
			Request current = worker.getCurrentRequest();
			if(current !=null && current.active){
				worker.stopLoader();
			}
		}
	}
	
	public synchronized void shutdown(){
		dispatchPending();
		// Placed after whatever dispatchPending() put back, so it reaches the worker last.
		Request terminator = new Request(null,null,null,null);
		terminator.stopSignal = true;
		try {
			pending.put(terminator);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
