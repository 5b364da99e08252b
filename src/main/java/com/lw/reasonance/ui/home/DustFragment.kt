/*
 * Runs a timed sound session with a particle drop animation over an image, started and stopped by
 * one action button. Every click, pause and timer end goes through dustAction, which reads
 * SoundUtil.INSTANCE.isPlay to choose between starting the session and stopping it. The audio
 * manager and the particle smasher are created in onViewCreated and must exist before dustAction
 * starts a session. isSpeaker, set through setType, decides whether sound goes through the
 * speakerphone or the earpiece, and onDestroy puts speaker routing back.
 */
package com.lw.reasonance.ui.home

import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.fadai.particlesmasher.ParticleSmasher
import com.fadai.particlesmasher.SmashAnimator
import com.lw.reasonance.R
import com.lw.resonance.util.ResourceUtil
import com.lw.resonance.util.SoundUtil

class DustFragment : Fragment() {
    private lateinit var homeViewModel: HomeViewModel

    var mSmasher: ParticleSmasher? = null
    var countDownTimer: CountDownTimer? = null

    //倒计时
    var mPercent: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
            ViewModelProviders.of(this).get(HomeViewModel::class.java)
        return inflater.inflate(R.layout.fragment_dust, container, false)
    }

    /**
     * Toggles on the shared play flag. While playing, it stops the sound and resets. Otherwise it
     * routes audio, loops the mp3, switches the button to its pause look, and starts the
     * animations and the countdown together.
     */
    private fun dustAction() {
        if (SoundUtil.INSTANCE.isPlay) {
            //已经点击了“开始除尘”按钮
            SoundUtil.INSTANCE.stop()
            reset()
        } else {
            // Routing is applied before playback begins, so the sound starts on the chosen output.
            changeToSpeakerPhone(isSpeaker)
            SoundUtil.INSTANCE.playSound(
                "reasonance.mp3",
                1.0f,
                1.0f,
                true
            )

            ResourceUtil.getString(R.string.sound_clean_dust_btn_pause).let {
                requireView().findViewById<TextView>(R.id.mActionTv)?.setText(it)
            }

            requireView().findViewById<TextView>(R.id.mActionTv)
                ?.setBackgroundResource(R.drawable.drain_action_btn_stop_bg)

            requireView().findViewById<TextView>(R.id.mDrainTipTv)?.setVisibility(View.VISIBLE)
            // Fades the counter panel from transparent to opaque over 1.5 s. The panel is made
            // visible just below, so it first shows at alpha 0.
            val animatorAlpha: ObjectAnimator = ObjectAnimator.ofFloat(
                requireView().findViewById<LinearLayout>(R.id.mPercentLl),
                "alpha",
                0.0f, 1.0f
            )
            animatorAlpha.setDuration(1500L)
            animatorAlpha.start()


            requireView().findViewById<LinearLayout>(R.id.mPercentLl)?.setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.mFinishLl)?.setVisibility(View.GONE)

            // The !! throws if the smasher has not yet been created in onViewCreated. The drop
            // lasts 100000 ms, the same length as the countdown, starts after a 300 ms delay, and
            // spreads particles to twice the image's width and height.
            mSmasher!!.with(requireView().findViewById<ImageView>(R.id.sound_clean_dust_bg_iv))
                .setStyle(SmashAnimator.STYLE_DROP)
                .setDuration(100000L).setStartDelay(300L)
                .setHorizontalMultiple(2f).setVerticalMultiple(2f).addAnimatorListener(object :
                    SmashAnimator.OnAnimatorListener() {
                    override fun onAnimatorStart() {
                        super.onAnimatorStart()
                    }

                    override fun onAnimatorEnd() {
                        super.onAnimatorEnd()
                    }
                }).start()

            // Counts down 100 s with a tick every second. Each tick shows whole seconds left: for
            // example, 57400 ms left shows 57. mPercent holds seconds, not a percentage.
            countDownTimer = object : CountDownTimer(100000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    mPercent = (millisUntilFinished / 1000).toInt()
                    requireView().findViewById<TextView>(R.id.mPercentTv)?.setText(mPercent.toString())
                }

                // If the sound is still flagged as playing, dustAction takes its stop branch,
                // which already resets. reset then runs a second time.
                override fun onFinish() {
                    dustAction()
                    reset()
                }
            }
            countDownTimer?.start()

        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept here so that changeToSpeakerPhone finds a manager and applies routing, instead of
        // only fetching one.
        mAudioManager =
            activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        requireView().findViewById<TextView>(R.id.mActionTv).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                dustAction()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.mHelpLl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    findNavController().navigate(R.id.action_homeSampleFragment_to_DrainHelpFragment)
                }
            })
        // The smasher is built only once the view exists. dustAction depends on it being non-null.
        mSmasher = ParticleSmasher(activity)
    }

    override fun onPause() {
        super.onPause()
        // Ends a running session when the fragment leaves the foreground, through the same stop
        // branch the button uses.
        if (SoundUtil.INSTANCE.isPlay){
            dustAction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundUtil.INSTANCE.stop()
        reset()

        // An earpiece session left the mode at MODE_IN_CALL, so passing true sets MODE_NORMAL
        // again before the speakerphone is switched off.
        if (!isSpeaker)
            changeToSpeakerPhone(true)

        if (mAudioManager != null) {
            mAudioManager?.setSpeakerphoneOn(false)
        }
    }

    /**
     * Cancels the timer, sets the counter to zero, restores the button's start label and
     * background, hides the panels, then clears the particles and shows the image again.
     */
    private fun reset() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        mPercent = 0
        // The view is already gone when this runs from onDestroy
        view?.findViewById<TextView>(R.id.mActionTv)?.setText("开始除尘")
        view?.findViewById<TextView>(R.id.mActionTv)
            ?.setBackgroundResource(R.drawable.dust_action_btn_bg)
        view?.findViewById<TextView>(R.id.mPercentTv)?.setText(mPercent.toString())
        view?.findViewById<LinearLayout>(R.id.mFinishLl)?.setVisibility(View.GONE)
        view?.findViewById<TextView>(R.id.mDrainTipTv)?.setVisibility(View.INVISIBLE)
        view?.findViewById<LinearLayout>(R.id.mPercentLl)?.setVisibility(View.GONE)

        if (mSmasher != null)
            mSmasher!!.clear()
        if (mSmasher != null)
            mSmasher!!.reShowView(view?.findViewById<ImageView>(R.id.sound_clean_dust_bg_iv))
    }

    //发声的播放设备
    var mAudioManager: AudioManager? = null
    var isSpeaker: Boolean = false

    /**
     * Any non-zero soundType selects the speakerphone, and 0 selects the earpiece. The choice is
     * applied at once.
     */
    fun setType(soundType: Int) {
        isSpeaker = (soundType != 0)
        changeToSpeakerPhone(isSpeaker);
    }

    /**
     * If no manager exists yet, it only fetches one and returns, so the setting takes effect on
     * the next call. true turns the speakerphone on with MODE_NORMAL. false turns it off with
     * MODE_IN_CALL.
     */
    private fun changeToSpeakerPhone(speakerPhoneOn: Boolean) {
        if (mAudioManager == null) {
            if (activity != null) {
                mAudioManager =
                    activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            return
        }
        if (mAudioManager != null) {
            mAudioManager?.setSpeakerphoneOn(speakerPhoneOn)
        }

        if (speakerPhoneOn) {
            if (mAudioManager != null) {
                mAudioManager?.setMode(AudioManager.MODE_NORMAL)
            }
        } else {
            if (mAudioManager != null) {
                mAudioManager?.setMode(AudioManager.MODE_IN_CALL)
            }
        }
    }
}
