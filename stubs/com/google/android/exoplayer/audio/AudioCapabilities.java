// Stand-in for ExoPlayer 1.x (not served): the device's audio output capabilities.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    private static final AudioCapabilities DEFAULT = new AudioCapabilities();

    public static AudioCapabilities getCapabilities(Context context) {
        return DEFAULT;
    }
}
