package app.config2;

/**
 * Receives the outcome of a group lookup: either a built WebAppConfig or a bare error signal.
 */
public interface GroupConfigCallback {
    void onSuccess(WebAppConfig config);
    void error();
}
