package co.normelia.rtp_intercom_android;

// RTP Media Protocols

public enum MediaProtocol {
    /**
     * Transport profiles an RTP stream can declare.
     */
    UNKNOWN, RTP_AVProfile, SRTP_AVProfile
}
