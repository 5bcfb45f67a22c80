package co.normelia.rtp_intercom_android;

// SDP Media Types

public enum MediaType {
    /**
     * Media kinds named in an SDP m= line.
     */
    UNKNOWN, VIDEO, AUDIO, TEXT, APPLICATION, MESSAGE
}
