// Stand-in for ExoPlayer 1.x (not served): receives one sample from readData.
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

public final class SampleHolder {
    public ByteBuffer data;
    public int size;
    public int flags;
    public long timeUs;

    /** Makes room for length more bytes after the data's position, keeping what is written. */
    public boolean ensureSpaceForWrite(int length) {
        if (data == null) {
            data = ByteBuffer.allocate(length);
            return true;
        }
        int position = data.position();
        if (data.capacity() >= position + length) {
            return false;
        }
        ByteBuffer replacement = ByteBuffer.allocate(position + length);
        data.position(0);
        data.limit(position);
        replacement.put(data);
        data = replacement;
        return true;
    }
}
