package com.lw.resonance.business.cleanbysound.manager

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * Plays a sine tone of [rate] Hz through a stereo 8-bit AudioTrack until stopPlay().
 */
class PlayThread(@Volatile private var rate: Int) : Thread() {

    companion object {
        const val SAMPLE_RATE = 44100
    }

    @Volatile
    private var isPlaying = false
    @Volatile
    private var left = true
    @Volatile
    private var right = true
    private var audioTrack: AudioTrack? = AudioTrack(
        AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
        AudioFormat.ENCODING_PCM_8BIT,
        AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT),
        AudioTrack.MODE_STREAM
    )

    /**
     * Takes effect at the next period written.
     */
    fun setRate(rate: Int) {
        this.rate = rate
    }

    fun setVolume(leftVolume: Float, rightVolume: Float) {
        audioTrack?.setStereoVolume(leftVolume, rightVolume)
    }

    /**
     * A channel that is off gets the wave's centre, which is silence.
     */
    fun setChannel(left: Boolean, right: Boolean) {
        this.left = left
        this.right = right
    }

    fun play() {
        isPlaying = true
        audioTrack?.play()
    }

    fun stopPlay() {
        isPlaying = false
        audioTrack?.stop()
    }

    fun releaseAudioTrack() {
        stopPlay()
        audioTrack?.release()
        audioTrack = null
    }

    override fun run() {
        while (isPlaying) {
            val track = audioTrack ?: return
            // One period of the tone a write, interleaved left and right.
            val waveLen = SAMPLE_RATE / rate
            val wave = SinWave.sin(ByteArray(waveLen), waveLen, waveLen)
            val frames = ByteArray(waveLen * 2)
            for (i in 0 until waveLen) {
                frames[2 * i] = if (left) wave[i] else SinWave.HEIGHT.toByte()
                frames[2 * i + 1] = if (right) wave[i] else SinWave.HEIGHT.toByte()
            }
            track.write(frames, 0, frames.size)
        }
    }
}
