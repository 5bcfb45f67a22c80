package co.normelia.rtp_intercom_android;

import android.graphics.Rect;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed session description (RFC 4566), as SDPParser fills it: session fields, then one
 * Stream per m= line, each with one Format per RTP payload type listed on that line.
 */
public class SDP {

    private String version;
    private String sessionID;
    private String sessionVer;
    private String originatorUser;
    private InetAddress originatorAddress;
    private InetAddress connection;
    private long sessionBandwidth = -1;
    private long conferenceBandwidth = -1;
    private long startTime;
    private long endTime;
    private SDPDirection mediaDirection;
    private final List<Stream> streams = new ArrayList<>();

    public void setVersion(String version) { this.version = version; }
    public String getVersion() { return version; }

    public void setSessionID(String sessionID) { this.sessionID = sessionID; }
    public String getSessionID() { return sessionID; }

    public void setSessionVer(String sessionVer) { this.sessionVer = sessionVer; }
    public String getSessionVer() { return sessionVer; }

    public void setOriginator(String user, InetAddress address) {
        this.originatorUser = user;
        this.originatorAddress = address;
    }
    public String getOriginatorUser() { return originatorUser; }
    public InetAddress getOriginatorAddress() { return originatorAddress; }

    public void setConnection(InetAddress connection) { this.connection = connection; }
    public InetAddress getConnection() { return connection; }

    public void setSessionBandwidth(long kbps) { this.sessionBandwidth = kbps; }
    public void setConferenceBandwidth(long kbps) { this.conferenceBandwidth = kbps; }
    public long getConferenceBandwidth() { return conferenceBandwidth; }

    /**
     * The session bandwidth (b=AS) in kbit/s, or -1 when none was given.
     */
    public long getBandwidth() { return sessionBandwidth; }

    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getStartTime() { return startTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }
    public long getEndTime() { return endTime; }

    /**
     * Session-level direction; null when the SDP has none.
     */
    public void setMediaDirection(SDPDirection direction) { this.mediaDirection = direction; }
    public SDPDirection getMediaDirection() { return mediaDirection; }

    /**
     * Appends a new stream; it is visible to getStream at once.
     */
    public Stream createStream() {
        Stream stream = new Stream(this);
        streams.add(stream);
        return stream;
    }

    public int getStreamCount() { return streams.size(); }

    public Stream getStream(int index) { return streams.get(index); }

    /**
     * The first stream whose m= line lists the payload type, or null.
     */
    public Stream getStreamByPayloadType(int payloadType) {
        for (Stream stream : streams) {
            if (stream.getFormatByPayloadType(payloadType) != null) {
                return stream;
            }
        }
        return null;
    }

    public Stream.Format getStreamFormatByPayloadType(int payloadType) {
        Stream stream = getStreamByPayloadType(payloadType);
        return stream == null ? null : stream.getFormatByPayloadType(payloadType);
    }

    public static class Stream {

        private final SDP sdp;
        private MediaType type = MediaType.UNKNOWN;
        private InetAddress connection;
        private final List<Integer> fromPorts = new ArrayList<>();
        private final List<Format> formats = new ArrayList<>();
        private SDPDirection mediaDirection;
        private double videoFrameRate;
        private String trackID;
        private long pTime = -1;
        private long maxPTime = -1;
        private SDPOrientation orientation = SDPOrientation.NOT_SET;
        private Rect clip;

        Stream(SDP sdp) {
            this.sdp = sdp;
        }

        public SDP getSDP() { return sdp; }

        public void setType(MediaType type) { this.type = type; }
        public MediaType getType() { return type; }

        public void setConnection(InetAddress connection) { this.connection = connection; }
        public InetAddress getConnection() { return connection; }

        public void addFromPort(int port) { fromPorts.add(port); }
        public List<Integer> getFromPorts() { return fromPorts; }

        /**
         * Adds a format for a payload type of the m= line. The static audio types 0 (PCMU) and
         * 8 (PCMA) get their RFC 3551 codec and 8000 Hz clock, which a later rtpmap may replace.
         */
        public Format addRTPPayloadType(int payloadType) {
            Format format = getFormatByPayloadType(payloadType);
            if (format != null) {
                return format;
            }
            format = new Format(this, payloadType);
            if (payloadType == 0) {
                format.setCodec(CodecID.kCodec_MuLaw);
                format.setClockRate(8000);
            } else if (payloadType == 8) {
                format.setCodec(CodecID.kCodec_ALaw);
                format.setClockRate(8000);
            }
            formats.add(format);
            return format;
        }

        /**
         * The format of a payload type listed on this stream's m= line, or null.
         */
        public Format getFormatByPayloadType(int payloadType) {
            for (Format format : formats) {
                if (format.rtpPayloadType == payloadType) {
                    return format;
                }
            }
            return null;
        }

        public int getFormatCount() { return formats.size(); }
        public Format getFormatByIndex(int index) { return formats.get(index); }

        public void setMediaDirection(SDPDirection direction) { this.mediaDirection = direction; }
        public SDPDirection getMediaDirection() { return mediaDirection; }

        public void setVideoFrameRate(double fps) { this.videoFrameRate = fps; }
        /** Frames per second from a=framerate, 0 when not given. */
        public double getVideoFrameRate() { return videoFrameRate; }

        /** The a=control value, which SETUP appends to the session URL. */
        public void setTrackID(String trackID) { this.trackID = trackID; }
        public String getTrackID() { return trackID; }

        public void setPTime(long ms) { this.pTime = ms; }
        public long getPTime() { return pTime; }

        public void setMaxPTime(long ms) { this.maxPTime = ms; }
        public long getMaxPTime() { return maxPTime; }

        public void setOrientation(SDPOrientation orientation) { this.orientation = orientation; }
        public SDPOrientation getOrientation() { return orientation; }

        public void setClip(Rect clip) { this.clip = clip; }
        /** The a=cliprect rectangle, or null. */
        public Rect getClip() { return clip; }

        public static class Format {

            public final int rtpPayloadType;
            private final Stream stream;
            private CodecID codec = CodecID.kCodec_NotSet;
            private int clockRate;
            private int audioChannelCount = 1;
            private int h264ProfileIDC;
            private int h264LevelIDC;
            private int h264ConstraintFlags;
            private int packetizationMode;
            private String extFormat;
            private final List<byte[]> paramSets = new ArrayList<>();
            private int frameWidth;
            private int frameHeight;

            Format(Stream stream, int rtpPayloadType) {
                this.stream = stream;
                this.rtpPayloadType = rtpPayloadType;
            }

            public Stream getStream() { return stream; }

            public void setCodec(CodecID codec) { this.codec = codec; }
            public CodecID getCodec() { return codec; }

            public void setClockRate(int clockRate) { this.clockRate = clockRate; }
            public int getClockRate() { return clockRate; }

            public void setAudioChannelCount(int count) { this.audioChannelCount = count; }
            public int getAudioChannelCount() { return audioChannelCount; }

            /**
             * From profile-level-id: profile_idc, level_idc and the constraint-flags byte
             * (profile-iop), in that order.
             */
            public void setH264Params(int profileIDC, int levelIDC, int constraintFlags) {
                this.h264ProfileIDC = profileIDC;
                this.h264LevelIDC = levelIDC;
                this.h264ConstraintFlags = constraintFlags;
            }
            public int getH264ProfileIDC() { return h264ProfileIDC; }
            public int getH264LevelIDC() { return h264LevelIDC; }
            public int getH264ConstraintFlags() { return h264ConstraintFlags; }

            public void setPacketizationMode(int mode) { this.packetizationMode = mode; }
            public int getPacketizationMode() { return packetizationMode; }

            /** The raw a=fmtp parameter text. */
            public void setExtFormat(String extFormat) { this.extFormat = extFormat; }
            public String getExtFormat() { return extFormat; }

            /** Codec parameter sets (H.264 SPS and PPS), each with a 00 00 00 01 start code. */
            public void clearParamSets() { paramSets.clear(); }
            public void addParamSet(byte[] paramSet) { paramSets.add(paramSet); }
            public int getParamSetCount() { return paramSets.size(); }
            public byte[] getParamSet(int index) { return paramSets.get(index); }

            public void setFrameSize(int width, int height) {
                this.frameWidth = width;
                this.frameHeight = height;
            }
            public int getFrameWidth() { return frameWidth; }
            public int getFrameHeight() { return frameHeight; }

            @Override
            public String toString() {
                return "Format{pt=" + rtpPayloadType + ", codec=" + codec + ", clock=" + clockRate + "}";
            }
        }
    }
}
