/*
 * Thin wrappers over standard sequence functions that generate sequences from a seed or a
 * function, join them into text, emit running folds and sort them.
 */
@file:JvmName("SequencesKt")

package kotlin.sequences

import com.unity3d.services.core.di.k_2
import com.unity3d.services.core.network.domain.`CleanupDirectory$invoke$$inlined$sortedBy$1`

import folding.PairFoldStep

import java.io.IOException

// Short entry points into the sequence helpers; callers refer to them by these names.

public fun q(nextFunction: k_2): Sequence<*> = generateSequence(nextFunction)

/**
 * The sequence starts with seed and ends when nextFunction returns null.
 */
public fun r(seed: kotlin.text.b_2, nextFunction: (Any) -> Any?): Sequence<Any> = generateSequence(seed, nextFunction)

@Throws(IOException::class)
public fun s(sequence: Sequence<*>, separator: String): String = sequence.joinToString(separator)

/**
 * The result yields initial first and then each accumulated value, so it has one more element than
 * the input.
 */
@Suppress("UNCHECKED_CAST")
public fun t(sequence: Sequence<Any?>, initial: Pair<*, *>, operation: PairFoldStep): Sequence<Any?> =
    sequence.runningFold(initial as Any?, operation as (Any?, Any?) -> Any?)

/**
 * Sorting runs on first iteration and needs every element, so an endless input never yields
 * anything.
 */
@Suppress("UNCHECKED_CAST")
public fun u(sequence: Sequence<Any?>, comparator: `CleanupDirectory$invoke$$inlined$sortedBy$1`): Sequence<Any?> =
    sequence.sortedWith(comparator as Comparator<Any?>)
