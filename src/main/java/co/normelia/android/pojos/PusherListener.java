/*
 * Callback that takes one event message as a raw string.
 */
package co.normelia.android.pojos;

public interface PusherListener {
    void onPusherEvent(String message);
}
