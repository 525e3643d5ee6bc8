/*
 * instance is a plain static field; ConnectionSession creates a kind 0 instance under the class
 * lock when it is empty.
 */
package app.policy;

/**
 * The app's single policy manager: PermissionFragment creates it, the video channel holds it.
 */
public final class PolicyManager {
    public static PolicyManager instance;
    public final int kind;

    public PolicyManager(int kind) {
        this.kind = kind;
    }
}
