package co.normelia.rtp_intercom_android;

/**
 * Media direction attribute of an SDP session or stream (a=recvonly, a=sendonly, a=sendrecv,
 * a=inactive); UNKNOWN means the attribute is not a direction.
 */
public enum SDPDirection {
    UNKNOWN,
    RECEIVE_ONLY,
    SEND_ONLY,
    SEND_RECV,
    INACTIVE
}
