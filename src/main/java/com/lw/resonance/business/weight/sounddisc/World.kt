/*
 * Smooths decibel readings for display: each setDbCount call moves dbCount one fifth of the way
 * from the previous shown value toward the new reading, using a step of at least min in either
 * direction.
 */
package com.lw.resonance.business.weight.sounddisc

/**
 * 主要用于缓冲优化屏幕显示的控制类
 */
internal object World {
    private var value = 0f
    /**
     * 分贝值
     */
    internal var dbCount = 40f
    private var lastDbCount = 40f
    /**
     * 最小的改变
     */
    private val min = 0.5f

    /**
     * 设置分贝
     *
     * @param dbValue 分贝值
     */
    fun setDbCount(dbValue: Float) {
        // With lastDbCount 40, an input of 50 gives a step of 10 and dbCount 42. An input of 40.1
        // gives a step of 0.5, and an input of 40 gives -0.5. So dbCount moves by at least 0.1 on
        // every call.
        value = if (dbValue > lastDbCount) {
            if (dbValue - lastDbCount > min) dbValue - lastDbCount else min
        } else {
            if (dbValue - lastDbCount < -min) dbValue - lastDbCount else -min
        }
        /*
            这里是去上一次的分贝值来计算现在的分贝值,这样做的目的就是
            缓冲优化,屏幕动画太过突变不好看
         */dbCount = lastDbCount + value * 0.2f
        lastDbCount = dbCount
    }


}
