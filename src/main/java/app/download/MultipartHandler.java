package app.download;

import java.io.InputStream;

/**
 * Passes each multipart part to the fetcher. onPart() returns false once the fetch is cancelled,
 * which ends the part loop.
 */
public class MultipartHandler extends StreamHolder {
	
	public final HttpFetcher fetcher;

	public MultipartHandler(HttpFetcher fetcher,InputStream stream, byte[] boundary, Request request) {
		super(stream, boundary, request);
		this.fetcher = fetcher;
	}

	@Override
	public boolean onPart(InputStream part){
		fetcher.onStreamReady(part);
		return !fetcher.cancelled;
	}
}
