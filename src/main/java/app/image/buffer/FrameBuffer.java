/*
 * Holds a list of frame byte arrays together with a count; nothing here keeps the two in step.
 */
package app.image.buffer;

import java.util.List;

public class FrameBuffer {
    public int count;
    public List<byte[]> frames;

}
