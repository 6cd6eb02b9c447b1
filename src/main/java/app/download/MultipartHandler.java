package app.download;

import java.io.InputStream;

/**
 * Passes each multipart part to the fetcher. matches() returns false once the fetch is cancelled,
 * which ends the part loop.
 */
public class MultipartHandler extends StreamHolder {
	
	public final HttpFetcher fetcher;

	public MultipartHandler(HttpFetcher fetcher,InputStream stream, byte[] data, Request request) {
		super(stream, data, request);
		this.fetcher = fetcher;
	}

	@Override
	public boolean matches(InputStream aStream){
		fetcher.onStreamReady(aStream);
		return !fetcher.cancelled;
	}
}
