/*
 * Thin wrappers over standard range functions that clamp numbers to zero-based or given bounds,
 * draw a random int from a range, and build stepped progressions.
 */
@file:JvmName("RangesKt")

package kotlin.ranges

import kotlin.random.Random

// Short entry points into the range helpers; callers refer to them by these names.

public fun a(value: Float): Float = value.coerceAtLeast(0.1f)

public fun b(value: Long): Long = value.coerceAtLeast(0L)

/**
 * A negative maximumValue makes coerceIn throw IllegalArgumentException, since the minimum would
 * exceed the maximum.
 */
public fun c(value: Float, maximumValue: Float): Float = value.coerceIn(0.0f, maximumValue)

public fun d(value: Int, maximumValue: Int): Int = value.coerceIn(0, maximumValue)

public fun e(value: Long, range: LongRange): Long = value.coerceIn(range)

public fun f(range: IntRange, random: Random.Default): Int = range.random(random)

public fun g(range: IntRange, step: Int): IntProgression = range.step(step)
