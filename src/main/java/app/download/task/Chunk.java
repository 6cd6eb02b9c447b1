/*
 * One downloaded byte run with its offset, the resource's total length and its fetch time.
 */
package app.download.task;

public class Chunk {
	public long length=-1;
	public long offset;
	public long totalLength;
	public byte[] data;
	public long elapsedMillis;
}
