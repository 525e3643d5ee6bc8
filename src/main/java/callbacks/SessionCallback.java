/*
 * A single callback that receives a session's authentication data as a header string.
 */
package callbacks;

/**
 * Told the authentication data of a session.
 */
public interface SessionCallback {
    void onAuthenticationData(String header);
}
