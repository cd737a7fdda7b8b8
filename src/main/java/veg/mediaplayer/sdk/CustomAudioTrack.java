/*
 * AudioTrack subclass that exposes the native frame count and reads a latency value at run time
 * through reflection.
 */
package veg.mediaplayer.sdk;

import android.media.AudioTrack;

import java.lang.reflect.InvocationTargetException;

class CustomAudioTrack extends AudioTrack {

	public CustomAudioTrack(int streamType, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
		System.out.println("Native framecount " + getNativeFrameCount());
	}

	public int getFrameCount(){
		return getNativeFrameCount();
	}

	public int getCurrentLatency() {
		try {
			// Looks up a public no-argument getLatency method by name. Any lookup or call failure
			// is printed and yields 0, so 0 cannot be told apart from a real zero latency.
			return (Integer)getClass().getMethod("getLatency").invoke(this);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
