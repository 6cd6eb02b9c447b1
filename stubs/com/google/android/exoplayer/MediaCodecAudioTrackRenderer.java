// Stand-in for ExoPlayer 1.x (not served): the audio renderer, playing on the given stream type.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, AudioCapabilities audioCapabilities, int streamType) {
        super(source);
    }
}
