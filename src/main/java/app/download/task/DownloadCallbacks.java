package app.download.task;

/**
 * These are the download event listeners for the task
 */
public class DownloadCallbacks implements DownloadTask.Listener {
	public final Downloader downloader;

	public DownloadCallbacks(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void onChunk(long generation, Chunk chunk) {
		// if we've bumped out the generation number, then it means the task that was handling the prior request is done already
		if (downloader.generation != generation)
			return;

		// grab the total length of the resource if we don't know it yet
		if (downloader.totalLength == -1)
			downloader.totalLength = chunk.totalLength;

		if (downloader.contentLength == -1)
			downloader.contentLength = chunk.totalLength;

		// walk through and manage the buffered bytes and the next fetch offset
		downloader.bufferedBytes += chunk.length;
		downloader.nextOffset = chunk.offset + chunk.length;

		// add the sample to the speed tracker
		downloader.speedTracker.addSample(chunk.length, chunk.elapsedMillis);
		downloader.chunkQueue.add(chunk);
	}

	@Override
	public void onFailed(long generation, DownloadException e) {
		// if we've bumped out the generation number, then it means the task that was handling the prior request is done already
		if (downloader.generation != generation)
			return;

		if (downloader.pendingError == null)
			downloader.pendingError = e;

		downloader.generation++;
		downloader.currentTask = null;
	}

	@Override
	public void onFinished(long generation) {
		// if we've bumped out the generation number, then it means the task that was handling the prior request is done already
		if (downloader.generation != generation)
			return;

		downloader.generation++;
		downloader.currentTask = null;

		try {
			downloader.fillQueue();
		} catch (DownloadException e) {
			downloader.pendingError = e;
		} catch (RangeException e) {
		}
	}

}
