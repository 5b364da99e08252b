/*
 * Checks that a PlayThread at 200 Hz with only the left channel on writes the sine period to the
 * even bytes and the wave's centre value to every odd byte.
 */
package com.lw.resonance.business.cleanbysound.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioTrack
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayThreadTest {

    @Test
    fun channelThatIsOffStaysSilent() {
        // With capacity 1, offer keeps only the first write and drops the later ones.
        val writes = ArrayBlockingQueue<ByteArray>(1)
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> writes.offer(data) }
        val thread = PlayThread(200)
        // The channels are set before the thread starts, so the very first period already has the
        // right channel off.
        thread.setChannel(true, false)
        thread.play()
        thread.start()
        val frames = writes.poll(5, TimeUnit.SECONDS)!!
        thread.releaseAudioTrack()
        thread.join(5000)
        val left = frames.filterIndexed { i, _ -> i % 2 == 0 }
        val right = frames.filterIndexed { i, _ -> i % 2 == 1 }
        // 200 Hz gives 44100 / 200 = 220 frames, so the left bytes must equal a 220-sample wave.
        assertEquals(SinWave.sin(ByteArray(220), 220, 220).toList(), left)
        assertEquals(listOf(SinWave.HEIGHT.toByte()), right.distinct())
        // This fails if the left channel is constant, so the check above cannot pass on a flat
        // wave.
        assertNotEquals(1, left.distinct().size)
    }
}
