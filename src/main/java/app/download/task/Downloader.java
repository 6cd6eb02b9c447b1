package app.download.task;

import android.os.Looper;

import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents an HTTP downloader instance used to retrieve a resource from an http source
 * It handles byte streaming and can seek using byte-ranges, and multiple byte ranges to facilitate decoding
 * 
 */
public class Downloader {
	///////////////////////////////////////////////
	// Member fields///////////////////////////////
	///////////////////////////////////////////////
	// the maximum number of chunks kept in the queue before no new request is made
	public int maxConcurrent = 10;

	// the size of each chunk retrieved at once in a request
	public long chunkSize = 264 * 1024;

	// the downloader generation, this is incremented every time a task ends or is replaced
	public long generation = 0;

	// the current task
	public DownloadTask currentTask;

	// the Uri of the resource to retrieve
	public URL url;

	// the pending download error if any one occurred and not delivered to the reader
	public DownloadException pendingError;

	// the current stream position, used to deliver the correct bytes
	public long position = 0;

	// the offset to write the next byte to
	public long nextOffset;

	// the total length of the resource
	public long contentLength;
	
	public long totalLength;

	// the number of buffered bytes in the stream
	public long bufferedBytes;
	public long endOffset;

	// the queue of active chunks
	public LinkedList<Chunk> chunkQueue;

	// tracks the speed of the downloader
	public SpeedTracker speedTracker;
	// stores the thread pool
	public ExecutorService executor;

	// has the loader been stopped, do we keep trying to issue new tasks
	public boolean stopped = false;

	// the user agent to display
	public String userAgent = "";

	public Downloader(URL url) {
		this.url = url;
		currentTask = null;
		contentLength = -1;
		totalLength = -1;
		position = 0;
		speedTracker = new SpeedTracker();
		nextOffset = 0;
		endOffset = 0;

		chunkQueue = new LinkedList<Chunk>();
		executor = Executors.newSingleThreadExecutor(new DownloadThreadFactory(this));
	}

	// fills the download queue to the requested length, may throw downloading errors
	public final void fillQueue() throws DownloadException, RangeException {
		// if we have a failure, then let's throw it out now to the client
		if (pendingError != null) {
			// assign the error and reset it
			DownloadException e = pendingError;
			pendingError = null;

			throw e;
		}

		// requests are only active if we have unstreamed data... when we don't have any data, we don't have an active request
		if (currentTask != null) {
			// we don't need to issue requests if we have an active task
			return;
		}

		// if we have capacity for more data, but don't have any then we need to start another data request
		if (chunkQueue.size() < maxConcurrent) {
			// check unknown contentLength, or beyond end of file then we can issue another request assuming we are in the generation
			if ((contentLength == -1) || (contentLength > nextOffset)) {
				// issue the next request
				startTask(nextOffset, chunkSize);
			}
		}
	}

	/**
	 * Stops all download tasks, and stops adding new tasks to the queue
	 */
	public void shutdown() {
		stopped = true;
		if (currentTask != null)
			currentTask.cancel();

		executor.shutdown();

		currentTask = null;
		generation++;
	}

	/**
	 * Starts a new download task
	 */
	public final void startTask(long offset, long length) throws RangeException {
			if (stopped)
				return;

			if (currentTask != null) {
				// if we already have a task on the go then we don't need to issue a new one
				return;
			}

			if ((contentLength > -1) && (offset >= contentLength)) {
				// if the requested offset is beyond the end of the file we will throw a new exception
				throw new RangeException();
			}

			// create the new task
			DownloadTask.DownloadRequest req = new DownloadTask.DownloadRequest();
			req.url = url;
			req.ranges.add(new DownloadTask.ByteRange(offset, length));
			req.generation = generation;

			if (!userAgent.isEmpty())
				req.userAgent = userAgent;

			// if the range reaches past the end of the resource we should buffer just what we need
			if ((contentLength > -1) && ((offset + length) > contentLength)) {
				req.ranges.clear();
				req.ranges.add(new DownloadTask.ByteRange(offset, contentLength - offset));
			}

			// build the task object
			currentTask = new DownloadTask(Looper.myLooper(), req, new DownloadCallbacks(this));
			executor.submit(currentTask);
	}

	public void prefetch(long fposition, long flength, int fmaxChunkSize) throws RangeException {
		throw new NullPointerException();
		
	}

	/**
	 * Resets the stream offset to a new position
	 * @param offset - The new offset to reset the stream to
	 * @throws DownloadException
	 */
	public void seek(long offset) throws DownloadException, RangeException {
		// if we have any failure, then we should let the client know immediately by throwing
		if (pendingError != null) {
			// assign the error and reset it
			DownloadException e = pendingError;
			pendingError = null;
			throw e;
		}

		position = 0;

		// see if we can absorb this seek without doing additional work
		long rlen;
		for (Iterator<Chunk> it = chunkQueue.iterator(); it.hasNext();) {
			Chunk chunk = it.next();
			// is this range before the seek offset then it is outdated
			rlen = chunk.offset + chunk.length;
			if (rlen <= offset) {
				bufferedBytes -= chunk.length;
				it.remove();
			} else if (chunk.offset > offset) {
				break;
			} else if ((chunk.offset <= offset) && (rlen > offset)) {
				// this is the queue that has our offset as the base, we can just adapt the data position
				position = offset;
				fillQueue();
				return;
			}
		}

		// we haven't gotten a queue that matches the seek offset so we have to clear this out entirely and reset
		chunkQueue.clear();
		fillQueue();			// re-fill the queue with what we have

		if (currentTask != null)
			currentTask.cancel();

		currentTask = null;
		generation++;

		// clear buffered information and the task references
		chunkQueue.clear();
		bufferedBytes = 0;
		nextOffset = offset;

		// reset position
		position = 0;

		// start downloading from the new offset
		startTask(offset, chunkSize);
	}


	/**
	 * Returns the number of available bytes in the buffered stream
	 * @throws RangeException
	 * @throws DownloadException
	 */
	public long available() throws DownloadException, RangeException {
		// walk through the chunk stream and get the number of bytes
		// there exist 3 cases where no bytes are available:
		//  - Task failed and we've run out of data to send
		//  - The task has not yet been spawned
		//  - No data was actually read from the HTTP server
		if (chunkQueue.size()==0) {
			fillQueue();
			return 0;
		}

		if ((contentLength > -1) && position == contentLength)
			throw new RangeException();

		// if we have any failure, then we should let the client know immediately by throwing
		if (pendingError != null) {
			// assign the error and reset it
			DownloadException e = pendingError;
			pendingError = null;

			throw e;
		}

		long avail = 0;
		// walk through and find the next offset
		for (Chunk chunk:chunkQueue) {
			avail += chunk.length;
		}
		// after a seek into the head chunk, its bytes before the position are not available
		if (position > chunkQueue.peekFirst().offset)
			avail -= position - chunkQueue.peekFirst().offset;

		// fill on each read method
		fillQueue();

		return avail;
	}

	/**
	 * Send the next chunk out
	 */
	public Chunk readChunk() throws DownloadException, RangeException {
		// if we have any failure, then we should let the client know immediately by throwing
		if ((pendingError != null) && (chunkQueue.size() == 0)) {
			// assign the error and reset it
			DownloadException e = pendingError;
			pendingError = null;

			throw e;
		}

		// check if we are going to overrun the stream
		if ((position == contentLength) && (contentLength > -1))
			// throw a new range exception
			throw new RangeException();

		if (chunkQueue.size() == 0)
			return null;


		Chunk chunk = chunkQueue.pollFirst();			// remove the chunk from the head of the list
		bufferedBytes -= chunk.length;

		Chunk delivered = chunk;

		// see if we need to feed in a partial chunk (sometimes we move the offset of the chunk internally)
		if (position > chunk.offset) {
			delivered = new Chunk();
			delivered.elapsedMillis = chunk.elapsedMillis;
			delivered.length = chunk.length;
			delivered.totalLength = chunk.totalLength;

			// generate new buffers from the offset, copying them so the queued chunk stays untouched
			int skip = (int) (position - chunk.offset);
			delivered.data = Arrays.copyOfRange(chunk.data, skip, (int)chunk.length);
			delivered.length = delivered.data.length;
			delivered.offset = position;
		}

		position = chunk.offset + chunk.length;


		fillQueue();

		// return the chunk
		return delivered;
	}

	/**
	 * Represents a class to track downloader speeds
	 */
	static class SpeedTracker {
		public int minRate = 0;
		public int maxRate = 0;
		public int averageRate = 0;
		public int lastRate = 0;
		private final int windowSize = 5;

		public LinkedList<Integer> samples;
		public int windowSum;

		public SpeedTracker() {
			samples = new LinkedList<Integer>();
			minRate = -1;
		}

		public void addSample(long bytes, long millis) {
			int rate;

			// if the millis is zero then we've downloaded in less than a millisecond
			// so we assume 1ms
			if (millis <= 0)
				millis = 1;

			// compute the rate (in bits/sec)
			rate = (int) (bytes * 8 * 1000 / millis);

			this.lastRate = rate;
			minRate = Math.min((minRate == -1) ? rate : minRate, rate);
			maxRate = Math.max(maxRate, rate);

			// if we get > a window size of samples then subtract from the sum first prior to adding in
			if (samples.size() > windowSize)
				windowSum -= samples.pollLast();

			// add in a new sample as necessary
			samples.push(rate);
			windowSum += rate;

			averageRate = (windowSum / samples.size());
		}
	}
}
