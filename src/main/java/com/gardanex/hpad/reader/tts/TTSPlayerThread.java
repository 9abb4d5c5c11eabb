/*
 * Wraps one streaming AudioTrack (16 kHz, mono, 16-bit PCM) and reports playback events to a
 * Handler. init creates the track once, and every control method does nothing while the track is
 * null. read replaces the shared text buffer and restarts the track. It then either posts
 * MSG_TTS_PLAYOVER at once for empty text, or marks the player running and wakes a thread waiting
 * on the buffer's monitor. destroy clears both running flags, then stops and releases the track
 * and interrupts the thread. onMarkerReached forwards MSG_TTS_PLAYOVER to the handler.
 */
package com.gardanex.hpad.reader.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.gardanex.Trace;

public class TTSPlayerThread extends Thread implements
		AudioTrack.OnPlaybackPositionUpdateListener {
	protected Handler mHandler = null;
	/**
	 * Text to be spoken, shared between read and any thread waiting on it. Every access in read
	 * holds this buffer's own monitor.
	 */
	private StringBuffer text = new StringBuffer();

	private boolean isLastPage = false;

	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
		// Every Handler message from this class is an empty message whose "what" is one of the
		// MSG_TTS_ constants; a null handler silently drops it.
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_TTS_PLAYOVER);
		Trace.DBGMSG(1, "onMarkerReached");
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		Trace.DBGMSG(1, "onPeriodicNotification");
	}

	private boolean m_bThreadRunning = true;

	private AudioTrack audioTrack = null;

	protected int mWriteLen = 0;

	public final static int MSG_TTS_PLAYOVER = 100;
	public final static int MSG_TTS_NORESOURCE = 200;
	public final static int MSG_TTS_TEXTEND = 300;

	public TTSPlayerThread(Handler handler) {
		super();
		mHandler = handler;
	}

	public int init() {
		if (audioTrack == null) {
			int streamType = AudioManager.STREAM_MUSIC;
			int sampleRateInHz = 16000;
			int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			// The buffer size is the minimum the platform reports for this rate, channel layout
			// and encoding.
			int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
					channelConfig, audioFormat);
			int mode = AudioTrack.MODE_STREAM;

			audioTrack = new AudioTrack(streamType, sampleRateInHz,
					channelConfig, audioFormat, bufferSizeInBytes, mode);

			// Registers this object for marker and periodic callbacks from the track.
			audioTrack.setPlaybackPositionUpdateListener(this);
		}
		// Returns 1 in every case, including when a track already exists, so repeated calls keep
		// the first track.
		return 1;
	}

	public void destroy() {
		Trace.DBGMSG(1, "TTS destroy begin");
		// The flags are cleared before the track is stopped and released. Setting the field to
		// null turns later player calls into no-ops, and interrupt wakes the thread if it is
		// blocked.
		terminate();
		stopPlayer();
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
		interrupt();
		Trace.DBGMSG(1, "TTS destroy over");
	}

	public int read(String strData) {
		synchronized (text) {
			text.delete(0, text.length());
			text.append(strData);
		}
		if (audioTrack != null) {
			synchronized (audioTrack) {
				if (audioTrack != null) {

					// Stopping before play restarts the track for the new text rather than
					// continuing the previous state.
					audioTrack.stop();
				}
				audioTrack.play();
				audioTrack.notify();

			}

		}
		synchronized (text) {
			if (text.length() == 0) {
				if (mHandler != null)
					mHandler.sendEmptyMessage(MSG_TTS_PLAYOVER);
			} else {
				// The running flag is set under the text monitor just before notify, so a woken
				// waiter sees both the new text and the flag.
				mPlayerRunning = true;
				text.notify();
			}
		}
		return 1;
	}

	private boolean mPlayerRunning = false;

	public int stopPlayer() {
		if (audioTrack != null) {
			synchronized (audioTrack) {

				if (audioTrack != null) {
					audioTrack.stop();
					audioTrack.notify();
				}

			}

		}
		return 1;

	}

	public void startPlayer() {
		if (audioTrack != null) {
			synchronized (audioTrack) {

				if (audioTrack != null) {
					audioTrack.play();
					audioTrack.notify();
				}

			}

		}
	}

	public void pausePlayer() {
		if (audioTrack != null)
			audioTrack.pause();
	}

	public void terminate() {

		// Only clears the flags. The track is left untouched; destroy is the method that also
		// stops and releases it.
		m_bThreadRunning = false;

		mPlayerRunning = false;
	}

	@Override
	public void run() {

	}

	public void setVolume(int nValue) {
		if (audioTrack != null) {
			float minVolume = AudioTrack.getMinVolume();
			float maxVolume = AudioTrack.getMaxVolume();
			float value;
			if ((double) minVolume + 0.01d >= (double) maxVolume) {
				value = maxVolume;
			} else {
				// nValue is clamped to 0..99 and scaled linearly. With min 0.0 and max 1.0, 50
				// gives 0.5 and 120 gives 0.99.
				value = (Math.max(0, Math.min(99, nValue)))
						* (maxVolume - minVolume) / 100F + minVolume;
			}
			// Keeps the result inside the platform range, and the same value is applied to both
			// channels.
			value = Math.max(minVolume, Math.min(maxVolume, value));
			audioTrack.setStereoVolume(value, value);
		}
	}

	// Maps AudioTrack play states to 0 = stopped, 1 = paused, 2 = playing
	public int getPalyerState() {
		// Returns 0 when there is no track; a play state outside the three mapped ones is returned
		// unchanged.
		int state = 0;
		if (audioTrack != null) {
			state = audioTrack.getPlayState();

			if (state == AudioTrack.PLAYSTATE_STOPPED) {
				state = 0;
			} else if (state == AudioTrack.PLAYSTATE_PAUSED) {
				state = 1;
			} else if (state == AudioTrack.PLAYSTATE_PLAYING) {
				state = 2;
			}
		}
		return state;
	}

}
