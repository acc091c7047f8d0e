/*
 * OutFace.outInitLaunch answers this listener on the main looper with position 0 and true.
 */
package fly.fish.aidl;

/**
 * Stand-in for the channel SDK's launch listener (sign-in and billing SDK, not here).
 */
public interface CallBackListener {

    void callback(int position, boolean returnValue);
}
