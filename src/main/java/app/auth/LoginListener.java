package app.auth;

/**
 * Outcome of a LoginManager call: signed in or not, or the code of a failed request.
 */
public interface LoginListener {
    public void onLoginResult(boolean success);

    public void onError(int code);
}
