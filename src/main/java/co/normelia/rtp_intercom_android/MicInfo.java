/*
 * Picks a microphone sampling rate by asking AudioRecord for the minimum buffer size with 16-bit
 * PCM on the default input channel. getBestSampleRate tries 16000, 48000 and 44100 in that order
 * and returns the first accepted rate, or 0 when none is accepted.
 */
package co.normelia.rtp_intercom_android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

public class MicInfo {

    private static final String TAG = "MicInfo";
    private static final int kChannelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
    private static final int kAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int[] kTrySampleRates = new int[]{
            16000,
            48000,
            44100,
    };

    public static boolean supportsSampleRate(int samplingRate) {
        int bufferSize = AudioRecord.getMinBufferSize(samplingRate, kChannelConfig, kAudioFormat);
        // Unsupported settings make getMinBufferSize return a negative error code.
        return bufferSize > 0;
    }

    public static int getBestSampleRate() {

        for (int i = 0; i < kTrySampleRates.length; ++i) {
            if (supportsSampleRate(kTrySampleRates[i])) {
                return kTrySampleRates[i];
            }
        }

        Log.e(TAG, "None of the sampling rates are supported");
        return 0;
    }

}
