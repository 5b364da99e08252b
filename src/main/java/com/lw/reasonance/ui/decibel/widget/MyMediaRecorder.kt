package com.lw.reasonance.ui.decibel.widget

import android.media.MediaRecorder
import java.io.File
import java.io.IOException

/**
 * Records the microphone into a file, so that its max amplitude can be read while it runs. After
 * delete() the same object can start again.
 */
class MyMediaRecorder {

    private var myRecAudioFile: File? = null
    private var mMediaRecorder: MediaRecorder? = null

    /**
     * The largest amplitude since the last read; 0 while not recording.
     */
    val maxAmplitude: Int
        get() = mMediaRecorder?.maxAmplitude ?: 0

    fun setMyRecAudioFile(file: File) {
        myRecAudioFile = file
    }

    /**
     * Returns false when the file can't be prepared; a recorder that refuses to start throws.
     */
    fun startRecorder(): Boolean {
        val file = myRecAudioFile ?: return false
        val recorder = MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (e: IOException) {
            recorder.release()
            return false
        } catch (e: RuntimeException) {
            recorder.release()
            throw e
        }
        mMediaRecorder = recorder
        return true
    }

    private fun stopRecording() {
        val recorder = mMediaRecorder ?: return
        mMediaRecorder = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing was recorded yet; the file is deleted anyway.
        }
        recorder.release()
    }

    /**
     * Stops and releases the recorder and deletes its file.
     */
    fun delete() {
        stopRecording()
        myRecAudioFile?.delete()
    }
}
