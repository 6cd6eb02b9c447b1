// Stand-in for ExoPlayer 1.x (not served): which decoder a renderer uses.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
