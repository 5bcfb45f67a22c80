/*
 * Stand-in for the app's REST API server (outside code that can't be had): one account as the
 * stand-in ApiServer keeps it, served as the app's Mobile / SignUpResponse JSON.
 */
package co.normelia.standin;

/** A user: phone (v1 SMS sign-in) and/or email + password (v2). */
public final class User {
    public final int id;
    public String firstName, lastName, email, password, phone, deviceUuid;
    /** The avatar the app uploaded, kept as its data URI (the app loads it as is). */
    public String avatarUrl;
    public boolean phoneConfirmed;
    /** The main v1 token ("Token token=..."); each confirmed v1 session has its own token too. */
    public String v1Token;
    /** The v2 single access key of the latest login or signup. */
    public String accessKey;

    User(int id) { this.id = id; }

    /** First and last name joined, or null when neither is set. */
    public String name() {
        String n = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return n.isEmpty() ? null : n;
    }
}
