package co.normelia.rtp_intercom_android;

/**
 * Picture orientation from an SDP a=orient attribute: portrait, landscape, or seascape
 * (landscape upside down). NOT_SET means no valid attribute was given.
 */
public enum SDPOrientation {
    NOT_SET,
    PORTRAIT,
    LANDSCAPE,
    LANDSCAPE_UPSIDE_DOWN
}
