/*
 * Receives video renderer events for a PlaylistPlayer and drops them: each of the four callbacks
 * has an empty body, so decoder setup, crypto errors and dropped frames change nothing.
 */
package app.fragment;

import android.media.MediaCodec;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;

public class MediaEventAdapter implements MediaCodecVideoTrackRenderer.EventListener {


    /**
     * Stored, but none of the callbacks here read it.
     */
    public final PlaylistPlayer owner;

    public MediaEventAdapter(PlaylistPlayer owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

    }

    @Override
    public void onDecoderInitialized(String message, long position, long value) {

    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {

    }

    @Override
    public void onDroppedFrames(int bufferSize, long bufferSizeMs) {

    }

}
