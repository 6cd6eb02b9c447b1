package app.download.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents an asynchronous download operation, used internally by Downloader
 */
public class DownloadTask extends Handler implements Runnable {
	// the type of events, used internally
	static final int EVENT_FINISHED = 2;
	static final int EVENT_FAILED = -1;
	static final int EVENT_DATA = 3;

	// the regex pattern used to parse the response Content-Range header
	public static final Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");

	// the download request, fully describes the request
	public final DownloadRequest request;

	// the event callbacks
	public final Listener listener;


	// (advisory) a flag that the task has been cancelled and should stop
	public volatile boolean cancelled = false;

	// the worker thread if we are running on one, this is made public to allow it to be interrupted
	public volatile Thread workerThread;	

	/**
	 * Constructs a new download task instance
	 * @param looper - The looper to attach the event listeners to
	 * @param request - The download request to fulfill
	 * @param listener - The download callbacks
	 */
	public DownloadTask(Looper looper, DownloadRequest request, Listener listener) {
		super(looper);
		this.request = request;
		this.listener = listener;
	}

	/**
	 * This method conducts the download operation, it runs on a worker thread, and never calls listener methods directly
	 * as it can be cancelled
	 */
	@Override
	public void run() {
		workerThread = Thread.currentThread();

		// start downloading
		// if we are doing a local file, we can handle it here
		if (request.url.getProtocol().equals("file")) {
			long ts, length;
			byte[] data;
			File f;
			FileInputStream s;
			ts = SystemClock.elapsedRealtime();

			try {
				f = new File(request.url.toURI().getPath());
				s = new FileInputStream(f);
			} catch (FileNotFoundException | URISyntaxException e) {
				reportError(e);
				// the task always ends with an empty message
				sendEmptyMessage(0);
				return;
			}
			length = f.length();

			ByteRange range = request.ranges.get(0);
			
			try {
				s.skip(range.start);

				// an open-ended range (length -1) reads to the end of the file
				int readSize = (int) (range.length < 0 ? length - range.start : range.length);
				data = new byte[readSize];
				
				int read = s.read(data, 0, readSize);
				if (read==readSize){
					reportData(data, range.start, length, SystemClock.elapsedRealtime() - ts, request.url);
					sendEmptyMessage(EVENT_FINISHED);
					try {
						s.close();
					} catch (IOException el) {
						el.printStackTrace();
					}
					sendEmptyMessage(0);
					return;
				}
				reportError(new IOException(" No Enough of data"));

			} catch (IOException e) {
				reportError(e);
			}

			try {
				s.close();
			} catch (IOException el) {
			}
			sendEmptyMessage(0);
			return;
		}
		
		long ts = SystemClock.elapsedRealtime();
		HttpURLConnection con;

		try {
			con = openConnection();
		} catch (IOException e1) {
			reportError(e1);
			sendEmptyMessage(0);
			return;
		}

		try {
			int code = con.getResponseCode();

			// validate response code
			if (code < 200 || code > 299) {
				disconnectQuietly(con);
				reportError(new IOException("Invalid Response Code"));
				sendEmptyMessage(0);
				return;
			}
		} catch (IOException e) {
			disconnectQuietly(con);
			reportError(e);
			sendEmptyMessage(0);
			return;
		}

		// the response is read in chunks of up to 16K into a buffer, then reported
		long offset, endOffset, totalLength;
		long notifiedOffset, notifiedEndOffset, notifiedTotal;
		int index;

		try {
			// get the content length, and limit the buffer size if we need to
			String clen = con.getHeaderField("Content-Length");
			long length = Long.parseLong(clen);

			int maxChunkSize = 16 * 1024;			// 16KB max chunk size

			// get the offset, end and total length of the response range
			offset = -1;
			endOffset = -1;
			totalLength = -1;

			// see if we have multiparts
			String contentType = con.getHeaderField("Content-Type");
			String boundary = "";
			if (contentType != null && contentType.indexOf("multipart/byteranges") >= 0) {
				boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
			}

			// the index of the requested range the response is compared against
			int m = 0;

			String cr = con.getHeaderField("Content-Range");
			if ((cr != null) && !TextUtils.isEmpty(cr)) {
				Matcher matcher = CONTENT_RANGE_PATTERN.matcher(cr);
				if (matcher.find()) {
					// retrieve the offset and end offset
					offset = Long.parseLong(matcher.group(1));
					endOffset = Long.parseLong(matcher.group(2));

					// retrieve the total content length of the resource
					totalLength = Long.parseLong(matcher.group(3));
				}
			}

			// unless we have multiparts, the response must be exactly the range we asked for
			if (!boundary.equals("") || ((offset == request.ranges.get(m).start) && (endOffset - offset + 1 == length)
					&& ((request.ranges.get(m).length < 0) || (length <= request.ranges.get(m).length)))) {
				InputStream ins = con.getInputStream();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();

				// find the longest range we are asked for based on the ByteRange list
				// this will be the minimum needed size of the byte buffer
				int maxRangeLength = 0;
				for (ByteRange range : request.ranges)
					maxRangeLength = Math.max((int) range.length, maxRangeLength);

				// grab the minimum between maxRangeLength and 16K
				byte[] buff = new byte[Math.min(maxChunkSize, maxRangeLength)];
				int read;


				boolean didThrow = false;
				int received = 0;

				BufferedInputStream rawin = new BufferedInputStream(ins);
				while (true) {
					// stop once the content length is reached, or when interrupted or cancelled
					if (((length != 0) && (length <= received)) || Thread.interrupted() || cancelled)
						break;

					try {
						// read from the inputs stream (it's buffered) greedily
						read = rawin.read(buff, 0, buff.length);

						// the stream closing early is an error when the content length is known
						if ((read == -1) && (length != 0) && (length != received)) {
							disconnectQuietly(con);
							con = null;
							didThrow = true;
							reportError(new IOException("Connection Closed"));
							break;
						}

						// the stream has ended
						if (read == -1)
							break;

						// write what we got to the cache buffer
						outs.write(buff, 0, read);
						received += read;
					} catch (IOException e) {
						disconnectQuietly(con);
						reportError(e);
						con = null;
						didThrow = true;
						break;
					}
				}

				try {
					rawin.close();
					ins.close();
				} catch (IOException e) {
				}

				// unless this thread was interrupted or cancelled, send out the result
				if (!Thread.interrupted() && !cancelled) {
					// if we haven't thrown we should have the data completely loaded
					if (!didThrow) {
						if (boundary.equals("")) {
							// report progress
							reportData(outs.toByteArray(), request.ranges.get(m).start, totalLength, SystemClock.elapsedRealtime() - ts, request.url);

						} else {
							// if we have multiple parts we need to split them apart and push them out
							byte[] block = outs.toByteArray();
							long elapsed = SystemClock.elapsedRealtime() - ts;
							byte[] delimiter = ("\r\n--" + boundary).getBytes();

							index = 0;
							while (index < block.length) {
								// find the content start
								index = indexOf(block, delimiter, index);
								if (index == -1)
									break;

								index += delimiter.length + 2;
								int headerEnd = indexOf(block, new byte[] { 0x0D, 0x0A, 0x0D, 0x0A }, index);
								
								// without a header end there are no more parts
								if (headerEnd == -1)
									break;

								String header;
								Map<String, String> headers;

								try {
									header = new String(Arrays.copyOfRange(block, index, headerEnd), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									// skip a part whose header cannot be read
									index++;
									continue;
								}
								
								String[] headerLines=header.split("\r\n");
								
								headers=new HashMap<String, String>();
					
								for (String item:headerLines) {
									String[] parts=item.split("\\s*:\\s*");
									if (parts.length==2){
										headers.put(parts[0], parts[1]);
									}
								}

								// the start of the next part, only found for a complete part
								int nextIndex = -1;

								String contentRange = headers.get("Content-Range");
								if (contentRange != null && !contentRange.isEmpty()) {
									Matcher matcher = CONTENT_RANGE_PATTERN.matcher(contentRange);
									if (matcher.find()) {
										// retrieve the offset and end offset
										notifiedOffset = Long.parseLong(matcher.group(1));
										notifiedEndOffset = Long.parseLong(matcher.group(2));

										// retrieve the total content length of the resource
										notifiedTotal = Long.parseLong(matcher.group(3));

										// the part range must be ordered and fit inside the received block
										long partLength = notifiedEndOffset - notifiedOffset;
										if ((notifiedOffset >= 0) && (partLength >= 0) && (partLength <= block.length - headerEnd - 2)) {
											// see if we can find the next block match
											nextIndex = indexOf(block, delimiter, headerEnd + 2 + (int) partLength);

											// the part data starts after the header end
											if (nextIndex >= headerEnd + 4)
												reportData(Arrays.copyOfRange(block, headerEnd + 4, nextIndex), notifiedOffset, notifiedTotal, elapsed, request.url);
										}
									}
								}

								// move the index to the end of the part, or just past the start of a skipped part
								index = (nextIndex > index) ? nextIndex : index + 1;
							}
						}
					}

					// send the complete event, unless the failure was reported instead
					if (!didThrow)
						sendEmptyMessage(EVENT_FINISHED);
				}

				try {
					// close the output stream if we can to free up resources
					outs.close();
				} catch (IOException e) {
				}
				disconnectQuietly(con);
			} else {
				disconnectQuietly(con);
				reportError(new IOException("Invalid Response Length"));
			}
		} catch (IOException e) {
			disconnectQuietly(con);
			reportError(e);
		} catch (NumberFormatException e) {
			disconnectQuietly(con);
			reportError(e);
		}
		sendEmptyMessage(0);
	}
	// finds the first index of smallerArray in outerArray from start, or -1 if it is not there
	public final int indexOf(byte[] outerArray, byte[] smallerArray, int start) {

		Byte[] smallerBytes = new Byte[smallerArray.length];

		for (int i = 0; i < smallerArray.length; i++) {

			smallerBytes[i] = smallerArray[i];

		}

		Deque<Byte> auxDeque = new ArrayDeque<Byte>(smallerArray.length);

		for (int i = start; i < outerArray.length; i++) {
			if (auxDeque.size() == smallerArray.length) {
				auxDeque.pop();
			}
			auxDeque.add(outerArray[i]);

			Byte[] auxBytes = auxDeque.toArray(new Byte[] {});

			if (auxBytes.length == smallerArray.length) {
				if (Arrays.equals(auxBytes, smallerBytes)) {
					return i - (smallerArray.length - 1);
				}
			} 

		}
		return -1;
	}
	// cancels the task asynchronously
	public synchronized void cancel() {
		if (!cancelled) {
			cancelled = true;
			if (workerThread != null)
				workerThread.interrupt();

			removeMessages(EVENT_DATA);
			removeMessages(EVENT_FINISHED);
		}
	}

	// reports an error to the listener
	public final void reportError(Exception e) {
		obtainMessage(EVENT_FAILED, new DownloadException(e.getMessage())).sendToTarget();
		sendEmptyMessage(0);
	}

	// attempts to safely close the connection
	public final void disconnectQuietly(HttpURLConnection con) {
		
		if (con==null){
			return;
		}
		try {
			con.disconnect();
		} catch (Exception e) {

		}
	}
	
	public final void reportData(byte[] data, long offset, long totalLen, long elapsedMillis, URL url) {
		Chunk chunk = new Chunk();
		chunk.length = data.length;
		chunk.data = data;
		chunk.offset = offset;
		chunk.totalLength = totalLen;
		chunk.elapsedMillis = elapsedMillis;

		obtainMessage(EVENT_DATA, chunk).sendToTarget();
	}
	
	
	// opens a connection to the specific URL based upon the provided request parameters
	public final HttpURLConnection openConnection() throws IOException {
		HttpURLConnection con = (HttpURLConnection) request.url.openConnection();
		con.setConnectTimeout(request.connectTimeout);
		con.setReadTimeout(request.readTimeout);

		// apply the byte range header if we got a byte range
		if (request.ranges.size() > 0) {
			String rangestr = "";

			// build the range string
			for (ByteRange range : request.ranges) {
				// make sure this range is not our common initial load range
				if ((range.start == 0) && (range.length == -1))
					continue;

				// append the string
				rangestr += (rangestr.isEmpty() ? "" : ",") + range.start + "-" + (range.start + range.length - 1);
			}

			// if our rangestr is empty we should throw an exception as it would seem we have nothing to load from the server
			if (rangestr.isEmpty())
				throw new IOException("Invalid Range");
			
			rangestr = "bytes=" + rangestr;
			con.setRequestProperty("Range", rangestr);
		} else {
			throw new IOException("Invalid Range");
		}

		con.setRequestProperty("User-Agent", request.userAgent);
		con.setRequestProperty("Accept-Encoding", "identity");

		con.setInstanceFollowRedirects(true);
		con.setDoOutput(false);

		con.connect();
		return con;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case EVENT_FINISHED:
				listener.onFinished(request.generation);
				break;
	
			case EVENT_FAILED:
				listener.onFailed(request.generation, (DownloadException) msg.obj);
				break;
	
			case EVENT_DATA:
				listener.onChunk(request.generation, (Chunk) msg.obj);
				break;
		}
	}
	/**
	 * Represents a download event listener
	 */
	public static interface Listener {
		public void onChunk(long generation, Chunk chunk);
		public void onFailed(long generation, DownloadException e);
		public void onFinished(long generation);
	}

	/**
	 * Represents an individual byte range for downloading
	 */
	public static class ByteRange {
		public long start;
		public long length=-1;

		public ByteRange(long offset, long length) {
			this.start = offset;
			this.length = length;
		}
	}

	/**
	 * Contains all parameters of a download request
	 */
	public static class DownloadRequest {
		public long generation;
		public URL url;
		public ArrayList<ByteRange> ranges;
		public int connectTimeout = 30 * 1000;
		public int readTimeout = 30 * 1000;
		public String userAgent = "streamclient";

		public DownloadRequest() {
			ranges = new ArrayList<ByteRange>();
		}
	}
}
