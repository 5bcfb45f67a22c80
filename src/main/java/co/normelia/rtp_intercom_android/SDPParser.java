/*
 * Parses an SDP session description text into an SDP object with one SDP.Stream per media line.
 * parse splits the text into CRLF-separated lines and dispatches on each line's type letter to a
 * helper that stores values on the session or on the current stream. The current stream is the one
 * created by the latest "m=" line, so attribute lines bind to the media section above them, and
 * attributes before any "m=" line see a null stream. Malformed input mostly raises ParseException,
 * though some helpers let NumberFormatException escape instead.
 */
package co.normelia.rtp_intercom_android;

import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SDPParser {
    private static final String TAG = "SDPParser";

    /**
     * Lines must be separated by CRLF; String.split drops trailing empty pieces, so a final CRLF
     * is harmless, but an empty or one-character line in the middle throws
     * StringIndexOutOfBoundsException from charAt. Line types other than those listed are skipped
     * without error.
     */
    public static SDP parse(String sdp) throws ParseException, UnknownHostException {
        if (sdp == null) throw new NullPointerException();
        Log.i(TAG, "Parsing SDP:");
        Log.i(TAG, sdp);
        SDP sdpObj = new SDP();
        SDP.Stream curStream = null;
        String[] lines = sdp.split("\r\n");
        for (String curLine : lines) {
            char lineType = curLine.charAt(0);
            if (curLine.charAt(1) != '=') {
                throw new ParseException();
            }
            String lineVal = curLine.substring(2);
            switch (lineType) {
                case 'v':
                    parseVersion(sdpObj, lineVal);
                    break;
                case 'o':
                    parseOriginator(sdpObj, lineVal);
                    break;
                case 'b':
                    parseBitRate(sdpObj, lineVal);
                    break;
                case 't':
                    parseTime(sdpObj, lineVal);
                    break;
                case 'a':
                    parseAttribute(sdpObj, curStream, lineVal);
                    break;
                case 'm':
                    // Each "m=" line replaces the current stream, so following "a=" lines apply to
                    // this new stream until the next "m=" line.
                    curStream = parseMediaStream(sdpObj, lineVal);
                    break;
                default:
                    break;
            }
        }
        return sdpObj;
    }

    private static void parseVersion(SDP sdp, String verStr) {
        sdp.setVersion(verStr);
    }

    /**
     * Only the "IN" net type is accepted. The address string is resolved with getByName, so a host
     * name can cause a lookup and an unresolvable one throws UnknownHostException.
     */
    private static InetAddress parseAddress(String netType, String addrType, String addrStr) throws UnknownHostException, ParseException {
        if (!"IN".equalsIgnoreCase(netType)) {
            throw new ParseException("Unknown net type '" + netType + "'");
        }
        if ("IP4".equalsIgnoreCase(addrType)) {
            return Inet4Address.getByName(addrStr);
        }
        if ("IP6".equalsIgnoreCase(addrType)) {
            return Inet6Address.getByName(addrStr);
        }
        throw new ParseException("Unknown address type '" + addrType + "'");
    }

    /**
     * Expects "username sess-id sess-version nettype addrtype address" separated by single spaces;
     * extra fields beyond six are ignored.
     */
    private static void parseOriginator(SDP sdp, String orgString) throws UnknownHostException, ParseException {
        String[] orgParts = orgString.split(" ");
        if (orgParts.length < 6) {
            throw new ParseException();
        }
        sdp.setSessionID(orgParts[1]);
        sdp.setSessionVer(orgParts[2]);
        sdp.setOriginator(orgParts[0], parseAddress(orgParts[3], orgParts[4], orgParts[5]));
    }

    private static void parseSession(SDP sdp, String sessID) {
        sdp.setSessionID(sessID);
    }

    /**
     * A connection given before any media stream becomes the session default; otherwise it applies
     * only to the given stream.
     */
    private static void parseConnection(SDP sdp, SDP.Stream stream, String connStr) throws ParseException, UnknownHostException {
        String[] connParts = connStr.split(" ");
        if (connParts.length < 3) {
            throw new ParseException();
        }
        InetAddress conAddr = parseAddress(connParts[0], connParts[1], connParts[2]);
        if (stream == null) {
            sdp.setConnection(conAddr);
        } else {
            stream.setConnection(conAddr);
        }
    }

    /**
     * For example "AS:256" sets session bandwidth 256 and "CT:512" sets conference bandwidth 512;
     * "AS:" splits into one piece and is rejected. Any other type is logged and stored as session
     * bandwidth.
     */
    private static void parseBitRate(SDP sdp, String rateStr) throws ParseException {
        long rate;
        String[] rateParts = rateStr.split(":");
        if (rateParts.length < 2) {
            throw new ParseException("Invalid bit rate syntax: '" + rateStr + "'");
        }
        String type = rateParts[0];
        try {
            rate = Long.parseLong(rateParts[1]);
        } catch (NumberFormatException e) {
            throw new ParseException();
        }
        if ("AS".equalsIgnoreCase(type)) {
            sdp.setSessionBandwidth(rate);
        } else if ("CT".equalsIgnoreCase(type)) {
            sdp.setConferenceBandwidth(rate);
        } else {
            Log.w(TAG, "Unknown bandwidth type '" + type + "'. Assuming AS.");
            sdp.setSessionBandwidth(rate);
        }
    }

    /**
     * Handles "fmtp" values of the form "<payload type> <params>", where params are ';'-separated
     * name=value pairs. A value with no space is only logged. A trailing space with nothing after
     * it leaves the format untouched.
     */
    private static void parseAttrFmtp(SDP.Stream stream, String attrVal) throws ParseException {
        int payloadType;
        int deliSpaceIndex = attrVal.indexOf(' ');
        if (deliSpaceIndex < 0) {
            Log.w(TAG, "Ignoring fmtp value '" + attrVal + "' - parse error");
            return;
        }
        try {
            payloadType = Integer.parseInt(attrVal.substring(0, deliSpaceIndex));
        } catch (NumberFormatException e) {
            throw new ParseException();
        }
        if (deliSpaceIndex < attrVal.length() - 1) {
            String extFormat = attrVal.substring(deliSpaceIndex + 1);
            // The format is looked up by the payload type number, so an rtpmap line normally
            // precedes this to set the codec checked below.
            SDP.Stream.Format format = stream.getFormatByPayloadType(payloadType);
            String[] fmts = extFormat.split(";");
            for (String curFmt : fmts) {
                int subDeliIndex = curFmt.indexOf('=');
                String valName = "";
                String valVal = "";
                // An entry without '=' is kept as a name with an empty value; "name=" also yields
                // an empty value.
                if (subDeliIndex < 0) {
                    valName = curFmt;
                } else {
                    int valueStart = subDeliIndex + 1;
                    valName = curFmt.substring(0, subDeliIndex);
                    if (valueStart != curFmt.length()) {
                        valVal = curFmt.substring(valueStart, curFmt.length());
                    }
                }
                // Named parameters are only interpreted for H.264; for every codec the whole
                // parameter string is still stored below.
                if (format.getCodec() == CodecID.kCodec_H264) {
                    if ("profile-level-id".equalsIgnoreCase(valName)) {
                        parseH264ProfileLevelID(format, valVal);
                    } else if ("sprop-parameter-sets".equalsIgnoreCase(valName)) {
                        parseH264ParamSets(format, valVal);
                    } else if ("packetization-mode".equalsIgnoreCase(valName)) {
                        format.setPacketizationMode(Integer.parseInt(valVal));
                    }
                }
            }
            format.setExtFormat(extFormat);
        }
    }

    /**
     * Reads three hex byte pairs; for example "42e01f" gives profile 0x42 = 66, compat 0xe0 = 224
     * and level 0x1f = 31. Note setH264Params takes level before compat.
     */
    private static void parseH264ProfileLevelID(SDP.Stream.Format fmt, String profLevID) throws ParseException {
        if (profLevID.length() != 6) {
            throw new ParseException("Invalid profile-level-id: '" + profLevID + "'");
        }
        int profile = Integer.parseInt(profLevID.substring(0, 2), 16);
        int compat = Integer.parseInt(profLevID.substring(2, 4), 16);
        int level = Integer.parseInt(profLevID.substring(4, 6), 16);
        fmt.setH264Params(profile, level, compat);
    }

    /**
     * Requires at least two comma-separated Base64 parameter sets. Existing sets are cleared
     * first, so a repeated sprop-parameter-sets replaces rather than appends.
     */
    private static void parseH264ParamSets(SDP.Stream.Format fmt, String paramsStr) throws ParseException {
        String[] paramParts = paramsStr.split(",");
        if (paramParts.length < 2) {
            throw new ParseException();
        }
        fmt.clearParamSets();
        for (String curPart : paramParts) {
            byte[] rawParam = Base64.decode(curPart, 0);
            // Each decoded set is prefixed with the 00 00 00 01 H.264 Annex B start code, so a set
            // of n bytes becomes n + 4 bytes.
            byte[] paramSet = new byte[rawParam.length + 4];
            paramSet[0] = 0;
            paramSet[1] = 0;
            paramSet[2] = 0;
            paramSet[3] = 1;
            System.arraycopy(rawParam, 0, paramSet, 4, rawParam.length);
            fmt.addParamSet(paramSet);
        }
    }

    /**
     * Expects "start end" as two decimal numbers, for example "0 0"; fields after the second are
     * ignored.
     */
    private static void parseTime(SDP sdp, String timeString) throws ParseException {
        long sTime;
        long eTime;
        String[] timeParts = timeString.split(" ");
        if (timeParts.length < 2) {
            throw new ParseException();
        }
        try {
            sTime = Long.parseLong(timeParts[0]);
            eTime = Long.parseLong(timeParts[1]);
        } catch (NumberFormatException e) {
            throw new ParseException();
        }
        sdp.setStartTime(sTime);
        sdp.setEndTime(eTime);
    }

    /**
     * Splits at the first colon: "rtpmap:96 H264/90000" gives name "rtpmap" and value "96
     * H264/90000". A flag such as "sendonly", or "control:" with nothing after the colon, leaves
     * the value null.
     */
    private static void parseAttribute(SDP sdp, SDP.Stream stream, String attrLine) throws ParseException {
        int colIndex = attrLine.indexOf(':');
        String attrName = null;
        String attrVal = null;
        if (colIndex < 0) {
            attrName = attrLine;
        } else {
            attrName = attrLine.substring(0, colIndex);
            if (colIndex < attrLine.length() - 1) {
                attrVal = attrLine.substring(colIndex + 1);
            }
        }
        handleAttribute(sdp, stream, attrName, attrVal);
    }

    /**
     * Names are matched case-insensitively; unrecognised attributes are ignored. Apart from the
     * direction flags, each branch uses the stream, so those attributes are meant to follow an
     * "m=" line.
     */
    private static void handleAttribute(SDP sdp, SDP.Stream stream, String name, String value) throws ParseException {
        SDPDirection dir;
        if ("rtpmap".equalsIgnoreCase(name)) {
            parseAttrRtpMap(stream, value);
        } else if ((dir = parseSDPDirection(name)) != SDPDirection.UNKNOWN) {
            if (stream == null) {
                sdp.setMediaDirection(dir);
            } else {
                stream.setMediaDirection(dir);
            }
        } else if ("framerate".equalsIgnoreCase(name)) {
            try {
                stream.setVideoFrameRate(Double.parseDouble(value));
            } catch (NumberFormatException e) {
                throw new ParseException();
            }
        } else if ("fmtp".equalsIgnoreCase(name)) {
            parseAttrFmtp(stream, value);
        } else if ("control".equalsIgnoreCase(name)) {
            parseAttrControl(stream, value);
        } else if ("ptime".equalsIgnoreCase(name)) {
            parseAttrPTime(stream, value);
        } else if ("maxptime".equalsIgnoreCase(name)) {
            parseAttrMaxPTime(stream, value);
        } else if ("orient".equalsIgnoreCase(name)) {
            parseAttrOrientation(stream, value);
        } else if ("framesize".equalsIgnoreCase(name)) {
            parseAttrFrameSize(stream, value);
        } else if ("cliprect".equalsIgnoreCase(name)) {
            parseAttrClipRect(stream, value);
        }
    }

    /**
     * "seascape" maps to LANDSCAPE_UPSIDE_DOWN; any other value, including null, is rejected.
     */
    private static void parseAttrOrientation(SDP.Stream stream, String value) throws ParseException {
        SDPOrientation o = SDPOrientation.NOT_SET;
        if ("portrait".equalsIgnoreCase(value)) {
            o = SDPOrientation.PORTRAIT;
        } else if ("landscape".equalsIgnoreCase(value)) {
            o = SDPOrientation.LANDSCAPE;
        } else if ("seascape".equalsIgnoreCase(value)) {
            o = SDPOrientation.LANDSCAPE_UPSIDE_DOWN;
        }
        if (o == SDPOrientation.NOT_SET) {
            throw new ParseException("Invalid orient attribute '" + value + "'");
        }
        stream.setOrientation(o);
    }

    private static void parseAttrPTime(SDP.Stream stream, String value) {
        stream.setPTime(Long.parseLong(value));
    }

    private static void parseAttrMaxPTime(SDP.Stream stream, String value) {
        stream.setMaxPTime(Long.parseLong(value));
    }

    private static MediaType parseMediaType(String type) throws ParseException {
        if ("video".equalsIgnoreCase(type)) {
            return MediaType.VIDEO;
        }
        if ("audio".equalsIgnoreCase(type)) {
            return MediaType.AUDIO;
        }
        if ("text".equalsIgnoreCase(type)) {
            return MediaType.TEXT;
        }
        if ("application".equalsIgnoreCase(type)) {
            return MediaType.APPLICATION;
        }
        if ("message".equalsIgnoreCase(type)) {
            return MediaType.MESSAGE;
        }
        throw new ParseException();
    }

    private static SDPDirection parseSDPDirection(String attr) {
        if ("recvonly".equalsIgnoreCase(attr)) {
            return SDPDirection.RECEIVE_ONLY;
        }
        if ("sendonly".equalsIgnoreCase(attr)) {
            return SDPDirection.SEND_ONLY;
        }
        if ("sendrecv".equalsIgnoreCase(attr)) {
            return SDPDirection.SEND_RECV;
        }
        if ("inactive".equalsIgnoreCase(attr)) {
            return SDPDirection.INACTIVE;
        }
        return SDPDirection.UNKNOWN;
    }

    /**
     * Accepts "port" or "port/count"; "5004/2" adds ports 5004 and 5005, while "5004/" keeps the
     * count at 1.
     */
    private static void parseMediaPort(SDP.Stream stream, String s) throws ParseException {
        int port = 0;
        int nrPorts = 1;
        int slashIndex = s.indexOf('/');
        try {
            if (slashIndex < 0) {
                port = Integer.parseInt(s);
            } else {
                port = Integer.parseInt(s.substring(0, slashIndex));
                if (slashIndex < s.length() - 1) {
                    nrPorts = Integer.parseInt(s.substring(slashIndex + 1));
                }
            }
        } catch (NumberFormatException e) {
            throw new ParseException();
        }
        if (port < 0 || port > 65535) {
            throw new ParseException();
        }
        // The count is bounded so the last added port stays at or below 65535; for port 65535 at
        // most one port is allowed. A count of 0 adds no ports.
        if (nrPorts < 0 || nrPorts > 65536 - port) {
            throw new ParseException();
        }
        for (int i = 0; i < nrPorts; i++) {
            stream.addFromPort(port + i);
        }
    }

    private static MediaProtocol parseProto(String proto) throws ParseException {
        if ("RTP/AVP".equalsIgnoreCase(proto)) {
            return MediaProtocol.RTP_AVProfile;
        }
        if ("RTP/SAVP".equalsIgnoreCase(proto)) {
            return MediaProtocol.SRTP_AVProfile;
        }
        throw new ParseException("Unknown media protocol " + proto);
    }

    /**
     * Expects "media port proto fmt..." with at least one payload type; "video 5004 RTP/AVP 96"
     * gives a video stream on port 5004 carrying payload type 96. The stream is obtained from the
     * session before the fields are validated.
     */
    private static SDP.Stream parseMediaStream(SDP sdp, String mediaLine) throws ParseException {
        String[] mediaParts = mediaLine.split(" ");
        if (mediaParts.length < 4) {
            throw new ParseException();
        }
        SDP.Stream stream = sdp.createStream();
        stream.setType(parseMediaType(mediaParts[0]));
        parseMediaPort(stream, mediaParts[1]);
        MediaProtocol proto = parseProto(mediaParts[2]);
        if (proto != MediaProtocol.RTP_AVProfile && proto != MediaProtocol.SRTP_AVProfile) {
            throw new ParseException("Protocol is not supported: " + mediaParts[2]);
        }
        for (int i = 3; i < mediaParts.length; i++) {
            // Payload types are parsed as plain integers; a non-numeric entry throws
            // NumberFormatException.
            stream.addRTPPayloadType(Integer.parseInt(mediaParts[i]));
        }
        return stream;
    }

    /**
     * Codec names outside PCMU, PCMA and H264 map to kCodec_NotSet rather than failing.
     */
    private static CodecID parseCodec(String cod) {
        if ("PCMU".equalsIgnoreCase(cod)) {
            return CodecID.kCodec_MuLaw;
        }
        if ("PCMA".equalsIgnoreCase(cod)) {
            return CodecID.kCodec_ALaw;
        }
        if ("H264".equalsIgnoreCase(cod)) {
            return CodecID.kCodec_H264;
        }
        return CodecID.kCodec_NotSet;
    }

    /**
     * Parses "<pt> <name>/<clock>[/<channels>]"; "0 PCMU/8000" sets payload type 0 to mu-law at
     * 8000 Hz with one channel. The channel field is read only for audio streams and ignored
     * otherwise.
     */
    private static void parseAttrRtpMap(SDP.Stream stream, String rtpMapLine) throws ParseException {
        int nrChannels = 1;
        String[] rtpMapParts = rtpMapLine.split(" ");
        if (rtpMapParts.length < 2) {
            throw new ParseException();
        }
        int payloadType = Integer.parseInt(rtpMapParts[0]);
        String[] rtpCodecParts = rtpMapParts[1].split("/");
        if (rtpCodecParts.length < 2) {
            throw new ParseException();
        }
        String codecName = rtpCodecParts[0];
        int clockRate = Integer.parseInt(rtpCodecParts[1]);
        if (rtpCodecParts.length > 2 && stream.getType() == MediaType.AUDIO) {
            nrChannels = Integer.parseInt(rtpCodecParts[2]);
        }
        SDP.Stream.Format format = stream.getFormatByPayloadType(payloadType);
        format.setCodec(parseCodec(codecName));
        format.setClockRate(clockRate);
        if (stream.getType() == MediaType.AUDIO) {
            format.setAudioChannelCount(nrChannels);
        }
    }

    /**
     * The control value is stored as the stream's track id; a missing value or missing stream
     * leaves nothing changed apart from the log entry.
     */
    private static void parseAttrControl(SDP.Stream stream, String control) throws ParseException {
        Log.i(TAG, "Got control attribute: '" + control + "'");
        if (control != null) {
            if (stream != null) {
                stream.setTrackID(control);
            }
        }
    }

    /**
     * Parses "<pt> <width>-<height>"; "96 640-480" sets width 640 and height 480 on payload type
     * 96's format.
     */
    private static void parseAttrFrameSize(SDP.Stream stream, String frameSizeLine) throws ParseException {
        String[] frameSizeParts = frameSizeLine.split(" ");
        if (frameSizeParts.length < 2) {
            throw new ParseException();
        }
        String[] sizeParts = frameSizeParts[1].split("-");
        int payloadType = Integer.parseInt(frameSizeParts[0]);
        int width = Integer.parseInt(sizeParts[0]);
        int height = Integer.parseInt(sizeParts[1]);
        SDP.Stream.Format format = stream.getFormatByPayloadType(payloadType);
        format.setFrameSize(width, height);
    }

    /**
     * Values are read in top, left, bottom, right order, which differs from the left, top, right,
     * bottom argument order of Rect's constructor.
     */
    private static void parseAttrClipRect(SDP.Stream stream, String clipRectLine) throws ParseException {
        Rect clip = new Rect();
        String[] clipStrs = clipRectLine.split(",");
        if (clipStrs.length != 4) {
            throw new ParseException();
        }
        clip.top = Integer.parseInt(clipStrs[0]);
        clip.left = Integer.parseInt(clipStrs[1]);
        clip.bottom = Integer.parseInt(clipStrs[2]);
        clip.right = Integer.parseInt(clipStrs[3]);
        stream.setClip(clip);
    }
}
