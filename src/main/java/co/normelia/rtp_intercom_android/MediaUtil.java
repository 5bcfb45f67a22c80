/*
 * Translates H.264 parameters from an SDP stream format into Android MediaCodec terms.
 * mediaCodecLevel and mediaCodecProfile map level_idc and profile_idc to the CodecProfileLevel bit
 * constants. createMediaFormat builds the decoder MediaFormat from the codec, parameter sets,
 * frame size and clip. The remaining helpers map codecs to MIME types and levels to buffer sizes.
 */
package co.normelia.rtp_intercom_android;

import android.graphics.Rect;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaUtil {

    private static final String TAG = "MediaUtil";

    // Returned levels are for some reason multiplied by ten ...

    /*
    Levels as specified by MediaCodecInfo.CodecProfileLevel.
    AVCLevel1  = 0x01;
    AVCLevel1b = 0x02;
    AVCLevel11 = 0x04;
    AVCLevel12 = 0x08;
    AVCLevel13 = 0x10;
    AVCLevel2  = 0x20;
    AVCLevel21 = 0x40;
    AVCLevel22 = 0x80;
    AVCLevel3  = 0x100;
    AVCLevel31 = 0x200;
    AVCLevel32 = 0x400;
    AVCLevel4  = 0x800;
    AVCLevel41 = 0x1000;
    AVCLevel42 = 0x2000;
    AVCLevel5  = 0x4000;
    AVCLevel51 = 0x8000;
    AVCLevel52 = 0x10000;
    */
    public static int mediaCodecLevel(SDP.Stream.Format format) {
        // Bit 0x10 of the constraint flags changes the result only for level_idc 11, which then
        // maps to AVCLevel1b instead of AVCLevel11; any level_idc not listed throws
        // IllegalArgumentException.
        boolean bLevel1BConstrained = (format.getH264ConstraintFlags() & 0x10) != 0;
        switch (format.getH264LevelIDC()) {
            case 10: return 0x01;
            case 11:
                if (bLevel1BConstrained) {
                    return 0x02;
                }
                return 0x04;

            case 12: return 0x08;
            case 13: return 0x10;
            case 20: return 0x20;
            case 21: return 0x40;
            case 22: return 0x80;
            case 30: return 0x100;
            case 31: return 0x200;
            case 32: return 0x400;
            case 40: return 0x800;
            case 41: return 0x1000;
            case 42: return 0x2000;
            case 50: return 0x4000;
            case 51: return 0x8000;
            case 52: return 0x10000;

            default:
                throw new IllegalArgumentException("Invalid level " + format.getH264LevelIDC());
        }
    }

    public static int mediaCodecProfile(SDP.Stream.Format format) {

        // Bit 0x80 of the constraint flags returns the baseline value 1 before profile_idc is
        // read, so an unlisted profile_idc is accepted when that bit is set.
        boolean bConstrainedBaselineProfile = (format.getH264ConstraintFlags() & 0x80) != 0;
        if (bConstrainedBaselineProfile) {
            return 1;
        }
        switch (format.getH264ProfileIDC()) {
            case 66: return 1; // Baseline
            case 77: return 2; // Main
            case 88: return 4; // Extended
            case 100: return 8; // High
            case 110: return 16; // High-10
            case 122: return 32; // High-422
            case 244: return 64; // High-444
            default:
                throw new IllegalArgumentException("Invalid profile " + format.getH264ProfileIDC());
        }
    }

    /**
     * True only when at least two zero bytes are followed by 0x01: {0,0,1} and {0,0,0,1} pass,
     * {0,1} and an empty array fail, and any other first non-zero byte stops the scan.
     */
    private static boolean startsWithStartCode(byte[] bytes) {
        int zeroCount = 0;
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0) {
                ++zeroCount;
                continue;
            } else if (bytes[i] == 1 && zeroCount >= 2) {
                return true;
            }
            break;
        }
        return false;
    }

    public static MediaFormat createMediaFormat(SDP.Stream.Format format, boolean bUsesSurface) {

        MediaFormat mediaFormat = new MediaFormat();
        // Checked before the switch because switching on a null enum throws NullPointerException;
        // codecs other than H.264 get no mime entry.
        if (format.getCodec() == null || format.getCodec() == CodecID.kCodec_NotSet) {
            throw new IllegalArgumentException("Codec must be set.");
        }

        switch (format.getCodec()) {
            case kCodec_H264: mediaFormat.setString("mime", "video/avc"); break;
        }

        int numParamSets = format.getParamSetCount();
        for (int i = 0; i < numParamSets; ++i) {
            byte[] src = format.getParamSet(i);

            ByteBuffer paramSet = ByteBuffer.allocate(src.length);
            paramSet.put(src);
            ((Buffer) paramSet).position(0);
            mediaFormat.setByteBuffer("csd-" + i, paramSet);
        }

        SDP.Stream sdpStream = format.getStream();
        int imageDimW = format.getFrameWidth();
        int imageDimH = format.getFrameHeight();
        Rect clip = sdpStream.getClip();
        boolean bUseClip = clip != null && !clip.isEmpty();

        if ((imageDimW <= 0 || imageDimH <= 0) && bUseClip) { // In the case when the size is not supplied via SPS, use the clip for image size
            imageDimW = clip.width();
            imageDimH = clip.height();
        }

        if (bUseClip) {
            mediaFormat.setInteger("crop-left", clip.left);
            mediaFormat.setInteger("crop-top", clip.top);
            // Rect right and bottom are exclusive while these crop keys are inclusive, hence the
            // minus one: a 0,0,1280,720 clip gives crop-right 1279 and crop-bottom 719.
            mediaFormat.setInteger("crop-right", clip.right - 1);
            mediaFormat.setInteger("crop-bottom", clip.bottom - 1);
        } else if (imageDimW > 0 && imageDimH > 0) {
            mediaFormat.setInteger("crop-left", 0);
            mediaFormat.setInteger("crop-top", 0);
            mediaFormat.setInteger("crop-right", imageDimW - 1);
            mediaFormat.setInteger("crop-bottom", imageDimH - 1);
        }

        // Width and height are left out when neither the format nor a clip gives a positive size.
        if (imageDimW > 0 && imageDimH > 0) {
            mediaFormat.setInteger("width", imageDimW);
            mediaFormat.setInteger("height", imageDimH);
        }

        mediaFormat.setInteger("priority", 0 /* realtime */);

        if (format.getStream().getType() == MediaType.VIDEO && bUsesSurface) {
            mediaFormat.setInteger("color-format", 0x7F000789); // COLOR_FormatSurface
        } else {
            mediaFormat.setInteger("color-format", 0x7F420888); // COLOR_FormatYUV420Flexible
        }

        return mediaFormat;
    }

    public static String getMimeType(CodecID codec) {

        switch (codec) {
            case kCodec_H264: return "video/avc";
            case kCodec_MuLaw: return "audio/PCMU";
            case kCodec_ALaw: return "audio/PCMA";
            // Returns null for any other codec, including kCodec_NotSet.
            default: return null;
        }
    }

    /**
     * Takes the raw level_idc (for example 31), not the bit value from mediaCodecLevel; unknown
     * levels give 0.
     */
    public static int getMaxVidBuffer(int codecLevel) {

        // Coded picture buffer size in bytes for an H.264 level_idc, based on the 'MaxCPB' table.

        switch (codecLevel) {
            case 10: return 26250;
            case 11: return 75000;
            case 12: return 150000;
            case 13: return 300000;
            case 20: return 300000;
            case 21: return 600000;
            case 22: return 600000;
            case 30: return 1500000;
            case 31: return 2100000;
            case 32: return 3000000;
            case 40: return 3000000;
            case 41: return 7500000;
            case 42: return 7500000;
            case 50: return 20250000;
            case 51: return 36000000;
            case 52: return 36000000;
            case 60: return 36000000;
            case 61: return 72000000;
            case 62: return 120000000;
            default: return 0;
        }
    }
}
