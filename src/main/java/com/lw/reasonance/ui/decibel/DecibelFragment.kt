/*
 * Shows a live sound-level reading from the microphone. onViewCreated creates the recorder, and
 * onResume starts recording into a temp file if record-audio permission is already held, or asks
 * for it otherwise. Once recording starts, a handler loop ticks every 100 ms: it reads the
 * recorder's peak amplitude, stores its decibel value in World and redraws the SoundDiscView.
 * onPause and onDestroyView cancel the pending tick and delete the recorder, so onViewCreated must
 * run before onResume because every later use dereferences mRecorder with !!.
 */
package com.lw.reasonance.ui.decibel

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.lw.reasonance.R
import com.lw.reasonance.common.SimpleDialog
import com.lw.reasonance.ui.decibel.widget.MyMediaRecorder
import com.lw.resonance.business.weight.sounddisc.SoundDiscView
import com.lw.resonance.business.weight.sounddisc.World
import com.lw.resonance.util.CommonUtil
import java.io.File
import kotlin.math.log10

class DecibelFragment : Fragment() {

    private lateinit var decibelViewModel: DecibelViewModel

    companion object {
        private var MSG_WHAT = 4097
        private var REFRESH_TIME = 100
    }

    /**
     * Holds the latest raw peak amplitude, not a decibel value.
     */
    internal var volume = 10000.0f
    private var mRecorder: MyMediaRecorder? = null
    /**
     * Built with the no-argument Handler, so ticks run on the thread that created the fragment and
     * may touch views directly.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // If a tick is already queued, this message returns without scheduling another, so
            // only one polling chain stays alive.
            if (hasMessages(MSG_WHAT)) return
            volume = mRecorder!!.maxAmplitude.toFloat()
            // Zero is skipped because log10(0) is negative infinity. For example, amplitude 1000
            // gives 20 × 3 = 60 dB.
            if (volume > 0 && volume < 1000000) {
                World.setDbCount(20 * log10(volume))
                this@DecibelFragment.view!!.findViewById<SoundDiscView>(R.id.sound_desc_view).refresh()
            }
            sendEmptyMessageDelayed(MSG_WHAT, REFRESH_TIME.toLong())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        decibelViewModel =
            ViewModelProviders.of(this).get(DecibelViewModel::class.java)
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecorder = MyMediaRecorder()
    }

    override fun onResume() {
        super.onResume()
        val file = File(CommonUtil.getSavePath(), "temp.amr")
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            startRecord(file)
        } else {
            requestRecordAudio()
        }
    }

    /**
     * 请求权限
     */
    private fun requestRecordAudio() {
        // The rationale step always asks again without showing an explanation first.
        PermissionUtils.permission(PermissionConstants.MICROPHONE)
            .rationale { _, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest ->
                shouldRequest.again(true)
            }
            .callback(object : PermissionUtils.FullCallback {
                override fun onDenied(
                    permissionsDeniedForever: List<String?>,
                    permissionsDenied: List<String?>
                ) {
                    // A permanent denial shows a dialog and stops. An ordinary denial asks again,
                    // so the prompt repeats until the user grants or permanently denies.
                    if (!permissionsDeniedForever.isEmpty()) {
                        SimpleDialog.Builder(activity)
                            .setMessage("分贝测量功能需要“录音”权限，请确认已经打开“录音”权限")
                            .setLeftButton(
                                "已确认打开"
                            ) { dialog, which -> dialog.dismiss() }
                            .setRightButton("去设置", null).createDialog().show()
                        return
                    }
                    requestRecordAudio()
                }

                override fun onGranted(permissionsGranted: List<String?>) {}
            })
            .request()
    }

    /**
     * 开始录音
     */
    fun startRecord(fFile: File) {
        // Failures from setting the file or starting the recorder, such as a busy microphone,
        // become a toast instead of a crash.
        try {
            mRecorder!!.setMyRecAudioFile(fFile)
            if (mRecorder!!.startRecorder()) {
                startListenAudio()
            } else {
                ToastUtils.showShort("启动录音失败")
            }
        } catch (e: java.lang.Exception) {
            ToastUtils.showShort("录音机已被占用或录音权限被禁止")
            e.printStackTrace()
        }
    }

    /**
     * 开启
     */
    private fun startListenAudio() {
        handler.sendEmptyMessageDelayed(MSG_WHAT, REFRESH_TIME.toLong())
    }

    override fun onPause() {
        super.onPause()
        // Deleting the recorder on pause releases the microphone while the fragment is hidden, and
        // removing the message ends the tick loop.
        mRecorder!!.delete()
        handler.removeMessages(MSG_WHAT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(MSG_WHAT)
        mRecorder!!.delete()
    }

}
