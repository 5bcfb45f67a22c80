/*
 * Stand-in for the app's REST API server (outside code that can't be had): one story (a group of
 * gate events) as the stand-in ApiServer keeps it, served as the app's Story JSON.
 */
package co.normelia.standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** A story of a gate; event types are the app's story_event_type_name values (knock, motion...). */
public final class Story {
    public final long id;
    public final int gateId;
    /** "app", "gate" or "alert". */
    public String category, gifUrl, videoUrl;
    public Instant startedAt;
    public final List<Event> events = new ArrayList<>();

    Story(long id, int gateId) { this.id = id; this.gateId = gateId; }

    public static final class Event {
        public final long id;
        public String type, title;
        public Instant happenedAt;

        Event(long id) { this.id = id; }
    }
}
