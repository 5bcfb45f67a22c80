/*
 * Enumerates four codec constants, whose ordinals run from 0 for kCodec_NotSet to 3 for
 * kCodec_H264.
 */
package co.normelia.rtp_intercom_android;

public enum CodecID {
    kCodec_NotSet,
    kCodec_MuLaw,
    kCodec_ALaw,
    kCodec_H264,
}
