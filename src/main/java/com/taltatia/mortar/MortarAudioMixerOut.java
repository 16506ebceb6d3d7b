/*
 * Streams 16-bit stereo PCM at 44100 Hz to the music stream through an AudioTrack, which is
 * already playing when the constructor returns. Callers then push samples with WriteData.
 */
package com.taltatia.mortar;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class MortarAudioMixerOut {

    private static final int CHANNELS = AudioFormat.CHANNEL_OUT_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int SAMPLE_RATE = 44100;
    private AudioTrack m_track;
    private int m_bufferSizeInBytes;

    public MortarAudioMixerOut() {
        // The buffer is the platform minimum for this format, so in stream mode each write blocks
        // until the track has room.
        m_bufferSizeInBytes = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNELS, ENCODING);
        Log.e("taltatia.mortar", "m_bufferSizeInBytes: " + m_bufferSizeInBytes);
        m_track = new AudioTrack(AudioManager.STREAM_MUSIC,
                                 SAMPLE_RATE,
                                 CHANNELS,
                                 ENCODING,
                                 m_bufferSizeInBytes,
                                 AudioTrack.MODE_STREAM);
        m_track.play();
    }

    public void WriteData(byte[] data) {
        m_track.write(data, 0, data.length);
    }
    /**
     * This overload takes one element per 16-bit sample, with left and right samples interleaved.
     */
    public void WriteData(short[] data) {
        m_track.write(data, 0, data.length);
    }

    public static MortarAudioMixerOut Create() { return new MortarAudioMixerOut(); }
}
