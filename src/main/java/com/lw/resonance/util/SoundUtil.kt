/*
 * Plays sound files from the app's assets through one shared MediaPlayer, held by a
 * single-instance enum. playSound stores the volumes and repeat flag on the instance, then posts
 * the asset name to a Handler, with an optional delay. The handler creates the player on first
 * use, ignores the request while a sound is playing, and otherwise loads and prepares the file.
 */
package com.lw.resonance.util

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message

enum class SoundUtil {
    INSTANCE;

    private var mMediaPlayer: MediaPlayer? = null

    val isPlay: Boolean
        get() = mMediaPlayer?.isPlaying ?: false

    private var isRepeat = false

    private var leftVolume = 0.6f

    private var rightVolume = 0.6f

    /**
     * The Handler is made without a Looper argument, so it binds to the Looper of the thread that
     * first touches INSTANCE.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()
            }

            try {
                // A sound that is still playing is not interrupted
                if (mMediaPlayer!!.isPlaying) {
                    return
                }

                mMediaPlayer!!.reset()
                val sound = msg.obj as String
                val assetFileDescriptor = com.lw.reasonance.Application.getInstance()!!.assets.openFd(sound)
                assetFileDescriptor.use {
                    mMediaPlayer!!.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset,
                            assetFileDescriptor.length)
                }
                mMediaPlayer!!.setVolume(leftVolume, rightVolume)

                mMediaPlayer!!.prepare()
                mMediaPlayer!!.setOnPreparedListener { mMediaPlayer!!.start() }
                // isRepeat is read each time a sound ends, so a later playSound call can switch
                // looping on or off for the current sound.
                mMediaPlayer!!.setOnCompletionListener { mediaPlayer ->
                    if (isRepeat) {
                        mediaPlayer.seekTo(0)
                        mediaPlayer.start()
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun playSound(sound: String, leftVolume: Float, rightVolume: Float, isRepeat: Boolean) {
        playSound(sound, 0, leftVolume, rightVolume, isRepeat)
    }

    @JvmOverloads
    fun playSound(sound: String, delayTime: Int = 0, leftVolume: Float = 0.6f, rightVolume: Float = 0.6f, isRepeat: Boolean = false) {
        val msg = mHandler.obtainMessage()
        msg.obj = sound
        msg.what = 0
        // The volumes and repeat flag are read only when the message is handled, so a later call
        // made before a delayed message runs replaces its values.
        this.leftVolume = leftVolume
        this.rightVolume = rightVolume
        mHandler.sendMessageDelayed(msg, delayTime.toLong())
        this.isRepeat = isRepeat
    }

    fun stop() {
        mMediaPlayer?.stop()
    }

}
