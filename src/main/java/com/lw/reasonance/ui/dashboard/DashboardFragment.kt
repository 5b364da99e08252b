/*
 * Runs a timed session of sound and vibration that is driven by one start/pause button and a speed
 * slider. A tap toggles between playSound and playStop. playSound builds a new PlayThread at
 * mRate, starts a repeating vibration and starts a 100-second countdown. playStop cancels all
 * three and restores the idle views. The slider writes mRate, and both the live PlayThread and the
 * vibration pattern follow it. Pausing, hiding or destroying the fragment stops playback, and
 * hiding or destroying also resets the countdown to zero.
 */
package com.lw.reasonance.ui.dashboard

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lw.reasonance.R
import com.lw.resonance.business.cleanbysound.manager.PlayThread
import com.lw.resonance.util.ResourceUtil

class DashboardFragment : Fragment() {

    /**
     * Holds the countdown of the current session, which is replaced on every start and cancelled
     * by playStop.
     */
    var countDownTimer:CountDownTimer?=null
    var mPlayThread: PlayThread?=null
    /**
     * This is true from playSound until playStop, and it decides which of the two a button tap
     * calls.
     */
    var isPlay:Boolean=false
    private lateinit var dashboardViewModel: DashboardViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }
    lateinit var mVibrator: Vibrator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mVibrator =  activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        requireView().findViewById<SeekBar>(R.id.mSeekBar).setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverts the slider so that a larger progress gives a lower rate, then clamps the
                // rate to 100..200: for example, progress 30 gives 170, and progress 150 gives 50,
                // which becomes 100.
                var rate=200-progress
                if (rate>200) rate=200
                if (rate<=100) rate=100
                mRate=rate
                if(mPlayThread!=null) mPlayThread!!.setRate(rate)
                // The vibration is restarted only while playing, so moving the slider when idle
                // changes only mRate for the next start.
                if(isPlay) {
                    mVibrator.cancel()
                    // The on/off pattern repeats from index 0, and each on/off pair lasts rate
                    // plus (210 - rate) = 210 ms: for example, rate 170 gives [170, 40, 170, 40].
                    mVibrator.vibrate(longArrayOf(rate*1L,(210-rate)*1L,rate*1L, (210-rate)*1L), 0)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        requireView().findViewById<TextView>(R.id.mActionTv).setOnClickListener {
            drainAction()
        }
    }

    private fun drainAction() {
        if(isPlay) playStop() else playSound()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the audio track here as well, because onPause's playStop only stops playback.
        if(mPlayThread!=null){
            mPlayThread!!.releaseAudioTrack()
            mPlayThread=null
        }
        finishStatus()
    }
    override fun onPause() {
        super.onPause()
        if(mPlayThread!=null)
            playStop()
    }
    private fun playSound() {
        playSound(true,true)
        requireView().findViewById<TextView>(R.id.mActionTv).setBackgroundResource(R.drawable.drain_action_btn_stop_bg)
        requireView().findViewById<TextView>(R.id.mActionTv).setText(ResourceUtil.getString(R.string.sound_drain_btn_pause))
        requireView().findViewById<LinearLayout>(R.id.mPercentLl).visibility=View.VISIBLE

        requireView().findViewById<TextView>(R.id.mDrainTipTv).visibility=View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.mSeekBarTextLl).visibility=View.VISIBLE
        requireView().findViewById<SeekBar>(R.id.mSeekBar).visibility=View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.mFinishLl).visibility=View.GONE
        // Fades the counter in only on a fresh start; after a pause mPercent is still above zero,
        // so the counter stays visible.
        if(mPercent==0){
            val animatorProgress = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.mPercentLl), "alpha", 0f, 1f)
            animatorProgress.duration = 1500
            animatorProgress.start()

        }
        // Ticks every 1000 ms over 100000 ms, so mPercent counts the remaining seconds down from
        // about 99, and onFinish stops playback and zeroes the count.
        countDownTimer=object :CountDownTimer(100000,1000){
            override fun onTick(millisUntilFinished: Long) {
                mPercent=(millisUntilFinished/1000).toInt()
                requireView().findViewById<TextView>(R.id.mPercentTv).setText(mPercent.toString())
            }

            override fun onFinish() {
                playStop()
                finishStatus()
            }

        }
        countDownTimer?.start()
    }
    var mPercent:Int=0
    private fun finishStatus(){
        mPercent=0
        // The view is already gone when called from onDestroy
        view?.findViewById<TextView>(R.id.mPercentTv)?.setText(mPercent.toString())
    }
    private fun playStop() {
        // Stopped first: a fragment that is being removed is no longer added when onPause runs.
        mVibrator.cancel()
        if(countDownTimer!=null) countDownTimer!!.cancel()
        // A detached fragment has no view, so the rest of the method, which includes stopPlay and
        // the UI reset, runs only while the fragment is added.
        if(!isAdded() ) return
        if(mPlayThread!=null) {
            mPlayThread!!.stopPlay()
            isPlay = false
            // Shows a literal resume label while seconds remain, and the normal start label once
            // the count is zero.
            if(mPercent>0) requireView().findViewById<TextView>(R.id.mActionTv).setText("继续排水") else requireView().findViewById<TextView>(R.id.mActionTv).setText(ResourceUtil.getString(R.string.sound_drain_btn_start))
            requireView().findViewById<TextView>(R.id.mActionTv).setBackgroundResource(R.drawable.drain_action_btn_bg)
            requireView().findViewById<TextView>(R.id.mDrainTipTv).visibility=View.INVISIBLE
            requireView().findViewById<SeekBar>(R.id.mSeekBar).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mSeekBarTextLl).visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mFinishLl).visibility=View.GONE
        }
    }
    /**
     * 选择生效的通道
     */
    private fun playSound(left:Boolean,right:Boolean) {
        // Stops any earlier thread, so that only one PlayThread plays at a time.
        if(mPlayThread!=null){
            mPlayThread!!.stopPlay()
            mPlayThread=null
        }
        if(mRate>200) mRate=200
        // A zero mRate means that the slider was never moved, so playback defaults to the slowest
        // setting, 200, and vibrates with [200, 10, 200, 10].
        if(mRate<=0) mRate=200
        mPlayThread=PlayThread(mRate)
        mPlayThread!!.setVolume(1.0f, 1.0f)
        mPlayThread!!.setChannel(left, right);
        mPlayThread!!.play();
        mPlayThread!!.start();
        isPlay=true
        mVibrator.vibrate(longArrayOf(mRate*1L,(210-mRate)*1L,mRate*1L, (210-mRate)*1L), 0)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Fires when a pager hides this page, and the isAdded check keeps requireView from running
        // before the view exists.
        if(!isVisibleToUser && isAdded){
            requireView().findViewById<LinearLayout>(R.id.mPercentLl).visibility=View.GONE
            if(mPlayThread!=null)
                playStop()
            finishStatus()
        }
    }
    /**
     * Written by the slider and read by playSound, with a value of 100..200 once set and 0 until
     * then.
     */
    var mRate=0
}
