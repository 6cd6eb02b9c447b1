// Stand-in for ExoPlayer 1.x (not served). It renders nothing: it keeps the player's state (play
// when ready, playback state, position) and tells its listeners of each change, so the code that
// drives it runs. Prepared renderers are ready at once.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArraySet;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);

    void stop();

    void release();

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message);
    }

    final class Factory {
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // The arguments are ignored, so any renderer count works.
            return new Player();
        }
    }

    final class Player implements ExoPlayer {
        private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean playWhenReady;
        private int state = STATE_IDLE;
        private long positionMs;

        private void setState(final int newState) {
            state = newState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, newState);
                    }
                }
            });
        }

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void prepare(TrackRenderer... renderers) {
            // Unlike ExoPlayer, which passes through preparing and buffering, the state goes
            // straight to ready and the renderers are ignored.
            setState(STATE_READY);
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                this.playWhenReady = playWhenReady;
                setState(state);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void seekTo(long positionMs) {
            this.positionMs = positionMs;
        }

        @Override
        public long getCurrentPosition() {
            // The position stays where seekTo put it and does not advance during playback.
            return positionMs;
        }

        @Override
        public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            // Runs the message at once on the caller's thread, where ExoPlayer delivers it on its
            // playback thread.
            blockingSendMessage(target, messageType, message);
        }

        @Override
        public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            target.handleMessage(messageType, message);
        }

        @Override
        public void stop() {
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            listeners.clear();
        }
    }
}
