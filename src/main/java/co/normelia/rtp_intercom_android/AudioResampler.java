/*
 * Declares a class with no fields or methods of its own.
 */
package co.normelia.rtp_intercom_android;

public class AudioResampler {
}
