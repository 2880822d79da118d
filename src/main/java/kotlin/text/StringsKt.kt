/*
 * Thin one-line wrappers over standard string functions for prefix and suffix tests and removal,
 * substring extraction around delimiters, search, splitting, replacement and repetition. A few
 * take a default-argument mask and, when its bit is set, put the standard default in place of the
 * given start index or limit before delegating.
 */
@file:JvmName("StringsKt")

package kotlin.text

import kotlin.sequences.Sequence

// Short entry points into the string helpers; callers refer to them by these names.
// A `defaultMask` parameter carries the default-argument bits of the call:
// bit 2 selects the default of the second value parameter, bit 4 the default of the third.

public fun A(thisOffset: Int, length: Int, text: String): Boolean =
    text.regionMatches(thisOffset, "Infinity", 0, length, ignoreCase = true)

/**
 * When text does not start with prefix, it is returned unchanged; C behaves the same way for
 * suffixes.
 */
public fun B(text: String, prefix: String): String = text.removePrefix(prefix)

public fun C(text: String, suffix: String): String = text.removeSuffix(suffix)

/**
 * A negative count throws IllegalArgumentException, and a count of 0 gives an empty string.
 */
public fun D(count: Int, text: String): String = text.repeat(count)

public fun E(text: String, oldChar: Char, newChar: Char): String = text.replace(oldChar, newChar)

public fun F(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

/**
 * Throws NoSuchElementException on an empty string and IllegalArgumentException when text has more
 * than one character.
 */
public fun G(text: String): Char = text.single()

/**
 * With bit 4 set, limit is forced to 0, which means no limit: mask 4 with limit 3 still returns
 * every piece.
 */
public fun H(sequence: CharSequence, delimiters: Array<String>, limit: Int, defaultMask: Int): List<String> =
    sequence.split(*delimiters, ignoreCase = false, limit = if ((defaultMask and 4) != 0) 0 else limit)

public fun I(text: String, delimiters: CharArray): List<String> = text.split(*delimiters)

public fun J(startIndex: Int, text: String, prefix: String): Boolean =
    text.startsWith(prefix, startIndex, ignoreCase = true)

public fun K(text: String, prefix: String): Boolean = text.startsWith(prefix, ignoreCase = true)

public fun L(startIndex: Int, text: String, prefix: String): Boolean = text.startsWith(prefix, startIndex)

public fun M(text: String): Boolean = text.startsWith('-')

public fun N(text: String, prefix: String): Boolean = text.startsWith(prefix)

/**
 * Returns an empty string when there is no newline, so "a\nb\nc" gives "b\nc" and "abc" gives "".
 */
public fun O(text: String): String = text.substringAfter('\n', "")

/**
 * With no '$' in text, the whole text is returned; Q and S also return the whole text when their
 * delimiter is missing.
 */
public fun P(text: String): String = text.substringAfter('$')

public fun Q(text: String, delimiter: String): String = text.substringAfter(delimiter)

/**
 * Only the part after the final dot is kept: "a.b.txt" gives "txt", and "readme" gives "".
 */
public fun R(text: String): String = text.substringAfterLast('.', "")

public fun S(text: String): String = text.substringAfterLast("/")

public fun T(text: String, delimiter: Char): String = text.substringAfterLast(delimiter)

public fun U(text: String, delimiter: Char): String = text.substringBefore(delimiter)

public fun V(text: String, delimiter: String): String = text.substringBefore(delimiter)

public fun W(text: String, delimiter: String): String = text.substringBeforeLast(delimiter)

/**
 * Strips everything up to and including the default "|" margin on each line, and drops a blank
 * first and last line.
 */
public fun X(text: String): String = text.trimMargin()

/**
 * Empties the builder in place, so the caller's reference now holds a length of 0.
 */
public fun m(builder: StringBuilder) {
    builder.clear()
}

public fun n(text: String, other: String): Boolean = text.contains(other, ignoreCase = true)

public fun o(sequence: CharSequence, char: Char): Boolean = sequence.contains(char)

public fun p(sequence: CharSequence, other: String): Boolean = sequence.contains(other)

/**
 * An empty string gives an empty string rather than throwing.
 */
public fun q(text: String): String = text.drop(1)

public fun r(text: String): Boolean = text.endsWith(".zip", ignoreCase = true)

public fun s(text: String, suffix: Char): Boolean = text.endsWith(suffix)

public fun t(text: String, suffix: String): Boolean = text.endsWith(suffix)

public fun u(text: String, other: String): Boolean = text.equals(other, ignoreCase = true)

/**
 * With bit 2 set, the search starts at 0 whatever startIndex holds: mask 2 with startIndex 5 still
 * finds a match at index 1. The result is -1 when there is no match.
 */
public fun v(sequence: CharSequence, char: Char, startIndex: Int, defaultMask: Int): Int =
    sequence.indexOf(char, if ((defaultMask and 2) != 0) 0 else startIndex)

public fun w(other: String, startIndex: Int, defaultMask: Int, sequence: CharSequence): Int =
    sequence.indexOf(other, if ((defaultMask and 2) != 0) 0 else startIndex)

/**
 * With bit 2 set, the backward search starts at lastIndex and covers the whole string. For empty
 * text lastIndex is -1, so the result is -1.
 */
public fun x(text: String, startIndex: Int, defaultMask: Int, char: Char): Int =
    text.lastIndexOf(char, if ((defaultMask and 2) != 0) text.lastIndex else startIndex)

public fun y(text: String, other: String): Int = text.lastIndexOf(other)

/**
 * Lines are split on "\r\n", "\n" or "\r", and the terminators are left out of the results.
 */
public fun z(text: String): Sequence<String> = text.lineSequence()
