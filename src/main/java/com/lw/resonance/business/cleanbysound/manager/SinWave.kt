package com.lw.resonance.business.cleanbysound.manager

/**
 * Fills a byte buffer with a sine wave offset around [HEIGHT].
 */
object SinWave {

    const val HEIGHT = 0x7F

    const val TWOPI = 6.283

    /**
     * @param waveLen wave length
     * @param length  total buffer length
     */
    fun sin(wave: ByteArray, waveLen: Int, length: Int): ByteArray {
        for (i in 0 until length) {
            // Result spans 0 to 254 around 127, and toByte turns values over 127 negative. waveLen
            // must be non-zero.
            wave[i] = (HEIGHT * (1.0 - Math.sin(TWOPI * ((i % waveLen) * 1.0 / waveLen)))).toInt().toByte()
        }
        return wave
    }
}
