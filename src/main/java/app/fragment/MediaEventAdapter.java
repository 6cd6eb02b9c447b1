package app.fragment;

import android.media.MediaCodec;
import b.b.a.a.q;
import b.b.a.a.w;

/**
 * All four callbacks ignore their events; owner is only stored.
 */
public class MediaEventAdapter implements w.a_2 {


    public final PlaylistPlayer owner;

    public MediaEventAdapter(PlaylistPlayer owner)
    {
        super();
        this.owner = owner;
    }

    public void a(q.a_2 e) {

    }

    public void a(String message, long position, long value) {

    }

    public void a(MediaCodec.CryptoException e) {

    }

    public void a(int bufferSize, long bufferSizeMs) {

    }

}
