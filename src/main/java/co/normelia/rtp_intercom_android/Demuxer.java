/*
 * Declares a track-based packet source: callers inspect getTrackCount and getMediaFormat, choose
 * tracks with setUseTrack, then pull with readPacket, while errors reach registered Listener
 * objects.
 */
package co.normelia.rtp_intercom_android;

import android.media.MediaFormat;

public interface Demuxer {
    void setDemuxerListener(Listener listener);
    void removeDemuxerListener(Listener listener);

    int getTrackCount();
    MediaFormat getMediaFormat(int trackID);
    void setUseTrack(int trackID, boolean use);
    Packet readPacket();

    public interface Listener {
        void onError(String message, Throwable e);
    }
}
