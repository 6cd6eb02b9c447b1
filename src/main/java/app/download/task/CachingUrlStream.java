package app.download.task;

import java.net.URL;

/**
 * Reads through the base Downloader's chunks. chunk and chunkOffset hold the part of the last
 * chunk not yet read, and readPosition is the stream position seen by callers.
 */
public class CachingUrlStream extends Downloader {
	public Chunk chunk;
	public int chunkOffset = 0;
	public long readPosition = 0;
	@Override
	public void prefetch(long aFrom, long aSize, int aMaxParallel) throws RangeException {
		// The base Downloader's limits and next offset are set before startTask, and readPosition
		// moves to aFrom only after it.
		maxConcurrent = aMaxParallel;
		chunkSize = aSize;
		nextOffset = aFrom;
		startTask(aFrom, aSize);
		readPosition = aFrom;
	}
	public CachingUrlStream(URL aUrl) {
		super(aUrl);
	}	
	
	public int read(byte[] buffer, int offset, long maxLength) throws DownloadException, RangeException {
		// A read is all or nothing up front: if fewer than maxLength bytes are available, nothing
		// is copied and 0 is returned.
		if(available() < maxLength) {
			return 0;
		}		
		long readLength;
		Chunk ch = chunk;
		
		for(readLength = 0; readLength < maxLength; ) {
			if(ch == null) {
				// readChunk() may throw a DownloadException or a RangeException
				try {
					ch = readChunk();	
				}
				catch(Exception e) {
					// A DownloadException after some bytes were copied ends the read early, and
					// those bytes are returned. Any other failure, or one before the first byte,
					// is rethrown.
					if(!(e instanceof DownloadException) || readLength == 0) {
						throw e;
					}
					break;
				}
			}
			if(ch == null) {
				break;
			}
			
			int chunkReadMax = (int) ch.length - chunkOffset;
			long readNeeded = maxLength - readLength;
			// The current chunk covers the rest of the request, so only the needed bytes are
			// taken. For example, with length 100, chunkOffset 40 and 30 needed, chunkOffset
			// becomes 70 and the chunk is kept.
			if(readLength < maxLength && chunkReadMax >= readNeeded) {
			    System.arraycopy(ch.data, chunkOffset, buffer, (int)(offset + readLength), (int)(maxLength - readLength));
			    chunkOffset += readNeeded;
			    readLength = maxLength; 
				if(ch.length <= chunkOffset) {
					chunkOffset = 0;
					ch = chunk = null;
				}
				chunk = ch;
			}
			else {
				// The chunk is shorter than what is still needed, so all of it is taken and the
				// next loop pass fetches another chunk.
				System.arraycopy(ch.data, chunkOffset, buffer, (int)(offset + readLength), chunkReadMax);
				readLength += chunkReadMax;
				ch = chunk = null;
				chunkOffset = 0;
			}
		}
		readPosition += readLength;
		return (int) readLength;
	}
	
	@Override
	public long available() throws DownloadException, RangeException {
		if(chunk == null) {
			return super.available();
		}
		int chunkReadMax = (int) chunk.length - chunkOffset;
		long readNeeded;
		
		// super.available() may throw a RangeException or DownloadException
		try {
			readNeeded = super.available();  
		}
		catch(Exception e) {
			// If the base stream fails but the held chunk still has bytes, only those bytes are
			// reported.
			if((e instanceof RangeException || e instanceof DownloadException) && chunkReadMax > 0) {
				return chunkReadMax;
			}
			throw e;
		}
		
		return chunkReadMax + readNeeded;
	}

	@Override
	public void seek(long aOffset) throws DownloadException, RangeException {
		if(aOffset == readPosition) {
			return;
		}
		// A backward seek, or a target outside the held chunk, goes to the base stream and drops
		// the chunk. A forward seek inside the chunk only moves chunkOffset: offset 1000, length
		// 500 and a seek to 1300 give chunkOffset 300.
		if(aOffset < readPosition || chunk == null || (chunk.offset > aOffset || chunk.offset + chunk.length < aOffset)) {
			super.seek(aOffset);
			chunk = null;
			chunkOffset = 0;
		}
		else {
			chunkOffset = (int) (aOffset - chunk.offset);
		}
		readPosition = aOffset;
	}
}
