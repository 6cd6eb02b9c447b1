package app.config2;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its target only through a WeakReference, so queued messages do not keep the
 * target alive. ref.get() returns null once the target has been collected. The one-argument
 * constructor binds to the current thread's looper and throws if that thread has none.
 */
public class WeakHandler<T> extends Handler {
    public WeakReference<T> ref;

    public WeakHandler(Looper looper, T value) {
        super(looper);
        ref = new WeakReference<T>(value);
    }

    public WeakHandler(T value) {
        ref = new WeakReference<T>(value);
    }
}
