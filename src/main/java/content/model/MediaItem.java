package content.model;

import math.Fraction;
import math.FractionRange;

import java.net.URI;

/** A content URI with its media type and range. */
public class MediaItem {
	public URI uri;
	/**
	 * uri starts null and type starts UNKNOWN.
	 */
	public MediaType type = MediaType.UNKNOWN;
	public FractionRange range = new FractionRange(new Fraction(0L,0), new Fraction(0L,0));

	public enum MediaType {
		IMAGE, VIDEO, AUDIO, UNKNOWN
	}

	public void setTimestamp(long time) {
	}
	
}
