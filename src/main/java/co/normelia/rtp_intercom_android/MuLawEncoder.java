/*
 * Encodes 16-bit PCM samples to 8-bit mu-law through a 65,536-entry table built once at class
 * load, so encoding is one lookup per sample.
 */
package co.normelia.rtp_intercom_android;

public class MuLawEncoder {

    private final static byte[] muLawTable;

    static {
        muLawTable = createMuLawTable();
    }

    private static byte[] createMuLawTable() {

        byte[] muLawTable = new byte[65536];
        for (int i = Short.MIN_VALUE; i <= Short.MAX_VALUE; ++i) {
            muLawTable[i - Short.MIN_VALUE] = getMuLawSample(i);
        }

        return muLawTable;
    }

    private static byte getMuLawSample(int sample) {

        int sign = (sample < 0) ? 1 : 0;
        sample = Math.abs(sample);
        if (sample > 32635) {
            sample = 32635;
        }

        // Add bias
        sample = sample + 132;

        int exp = 0;
        // Determine the index of exponent by examining the fields
        for (int n = 7; n <= 14; ++n) {
            if (((1 << n) & sample) != 0) {
                exp = n;
            }
        }

        // Determine the mantissa
        int mantissa = (sample >> (exp - 4)) & 0x000F;

        // Example: sample 0 becomes 132, exp 7, mantissa 0, so the result is 0 before inversion
        // and 0xFF after.
        exp -= 7;
        byte result = (byte)((sign << 7) | (exp << 4) | mantissa);

        // 1's complements
        result = (byte)(result ^ 0xff);

        return result;
    }

    public void muLawEncode(short[] samples, byte[] out) {

        final int offset = Short.MIN_VALUE;
        int upper = Math.min(samples.length, out.length);
        for (int i = 0; i < upper; ++i) {
            // Subtracting Short.MIN_VALUE shifts -32768..32767 to indices 0..65535; only the
            // shorter array's length is written.
            out[i] = muLawTable[samples[i] - offset];
        }
    }
}
