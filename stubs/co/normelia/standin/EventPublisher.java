/*
 * Part of the stand-ins for outside services (stubs/): how the API stand-in hands its live events
 * to the Pusher stand-in.
 */
package co.normelia.standin;

/** Pushes a realtime event to clients subscribed to a channel (implemented by the Pusher stand-in). */
public interface EventPublisher {
    void publish(String channel, String event, String jsonData);
}
