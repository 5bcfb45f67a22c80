/*
 * Java side of a native RTP audio player. The constructor validates its arguments and creates a
 * native object from the engine and demuxer references and the stream's codec, payload type and
 * clock rate, then takes a reference on the audio engine. A ref of 0 marks a stopped player:
 * setup(), play() and the volume methods then throw NullPointerException, and getMediaTimeUsec()
 * returns 0. Native errors arrive through onAsyncError(), which stops the player and posts the
 * listener callback to the main thread.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;

public class RTPAudioPlayer {
	
	/**
	 * Handle to the native player; it is zeroed by stop().
	 */
	private long ref;	
	/**
	 * Bound to the main looper, so error callbacks reach the listener on the main thread whatever
	 * thread native code reports from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private AudioEngine audioEngine;
	private Listener listener;
	private SDP.Stream.Format streamFormat;
	
	public interface Listener {
		void onRTPAudioPlayerError(RTPAudioPlayer player, String component, String errorDescription);
	}

	public RTPAudioPlayer(AudioEngine audioEngine, RTSPDemuxer demuxer, SDP.Stream.Format streamFormat) {
		if (audioEngine == null) {
			throw new NullPointerException();
		}
		if (demuxer == null) {
			throw new NullPointerException();
		}
		if (streamFormat == null) {
			throw new NullPointerException();
		}
		MediaType mediaType = streamFormat.getStream().getType();
		if (mediaType != MediaType.AUDIO) {
			throw new IllegalArgumentException("RTP Audio player received a " + mediaType + " stream.");
		}
		// The codec is passed as its enum ordinal, so reordering that enum changes the value
		// native code receives.
		ref = createNativeRef(audioEngine.nativeRef(), demuxer.getNativeRTPDemuxerRef(), streamFormat.getCodec().ordinal(), streamFormat.rtpPayloadType, streamFormat.getClockRate());
		this.audioEngine = audioEngine.addRef();
		// addRef() returns null when the engine has been destroyed; the native player has already
		// been created at this point.
		if (this.audioEngine == null) {
			throw new IllegalArgumentException("Audio engine is in a destroyed state.");
		}
		this.streamFormat = streamFormat;
	}
	
	public void setup() {
		if (ref == 0) {
			throw new NullPointerException();
		}
		setupNative(ref);
	}
	
	public void play() {
		if (ref == 0) {
			throw new NullPointerException();
		}
		playNative(ref);
	}
	
	public void stop() {
		if (ref == 0) {
			return;
		}
		stopNative(ref);
		// Zeroing ref makes a repeated stop() a no-op, so release() may follow an explicit stop().
		ref = 0;
	}
	
	/**
	 * Get the current playback media time, measured in microseconds.
	 */
	public long getMediaTimeUsec() {
		if (ref == 0) {
			return 0;
		}
		return getMediaTimeUsecNative(ref);
	}
	
	public void release() {
		// Stops the native player, then drops the reference taken by addRef() in the constructor.
		stop();
		if (audioEngine != null) {
		    audioEngine.release();
		    audioEngine = null;
		}
	}
	
	private native long createNativeRef(long androidAudioEngineRef, long demuxerReference, int mediaFormat, int payloadType, int clockRate);
	private native void setupNative(long rtpAudioPlayerRef);
	private native void playNative(long rtpAudioPlayerRef);
	private native void stopNative(long rtpAudioPlayerRef);
	private native long getMediaTimeUsecNative(long rtpAudioPlayerRef);

	public void setVolume(float volume) {
		if (ref == 0) {
			throw new NullPointerException();
		}
		setVolumeNative(ref, volume);
	}
	
	public float getVolume() {
		if (ref == 0) {
			throw new NullPointerException();
		}
		return getVolumeNative(ref);
	}
	
	private native float getVolumeNative(long rtpAudioPlayerRef);
	private native void setVolumeNative(long rtpAudioPlayerRef, float volume);

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	// Called from native code, reports a runtime player error
	@SuppressWarnings("unused")
	private void onAsyncError(final String component, final String errorDescription) {
		stop();  // stop native playback and clear the native ref
		// Posting defers the callback, so a listener set after the error but before the runnable
		// runs still receives it.
		handler.post(new Runnable() {
			public void run() {
				// The listener is read when the runnable runs; if none was set, nothing is called.
				Listener currentListener = listener;
				if (currentListener != null) {
					currentListener.onRTPAudioPlayerError(RTPAudioPlayer.this, component, errorDescription);
				}
			}
		});
	}

}
