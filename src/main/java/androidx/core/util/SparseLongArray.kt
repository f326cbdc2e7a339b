package androidx.core.util

import android.util.SparseLongArray
import androidx.annotation.RequiresApi
import kotlin.collections.IntIterator
import kotlin.collections.LongIterator

/**
 * Returns `true` if the collection contains [key].
 */
@kotlin.Suppress("NOTHING_TO_INLINE")
@RequiresApi(18)
public inline operator fun SparseLongArray.contains(key: Int): Boolean = indexOfKey(key) >= 0

/**
 * Same test as contains; indexOfKey is negative when the key is absent.
 */
@kotlin.Suppress("NOTHING_TO_INLINE")
@RequiresApi(18)
public inline fun SparseLongArray.containsKey(key: Int): Boolean = indexOfKey(key) >= 0

/**
 * Returns the number of key/value pairs in the collection.
 */
@get:RequiresApi(18)
public inline val SparseLongArray.size: Int
    get() = size()

/**
 * Returns `true` if the collection is empty (contains no elements), `false` otherwise.
 */
@kotlin.Suppress("NOTHING_TO_INLINE")
@RequiresApi(18)
public inline fun SparseLongArray.isEmpty(): Boolean = size() == 0

/**
 * Returns `true` if the collection is not empty.
 */
@kotlin.Suppress("NOTHING_TO_INLINE")
@RequiresApi(18)
public inline fun SparseLongArray.isNotEmpty(): Boolean = size() != 0

/**
 * Returns a new [SparseLongArray] where entries from [m] is added to the original array.
 */
@RequiresApi(18)
public operator fun SparseLongArray.plus(m: SparseLongArray): SparseLongArray {
    // Capacity is the sum of both sizes, so it can exceed the final size when keys overlap.
    // Neither operand is modified.
    val result = SparseLongArray(size() + m.size())
    result.putAll(this)
    // Copied after this array, so on a shared key m wins: {1→10} plus {1→20} gives {1→20}.
    result.putAll(m)
    return result
}

/**
 * Removes the mapping from the original array if it was present **and** the value was associated
 * with the given [key].
 *
 * Unlike [MutableMap.remove], if the key is associated with another value other than [value],
 * the mapping will not be removed.
 *
 * @return `true` if the mapping was previously present, `false` otherwise.
 */
@RequiresApi(18)
public fun SparseLongArray.remove(key: Int, value: Long): Boolean {
    val index = indexOfKey(key)
    // Removes only when the key is present and its value equals value; a key bound to another
    // value is kept.
    if (index >= 0 && value == valueAt(index)) {
        removeAt(index)
        return true
    }
    return false
}

/**
 * Does the [SparseLongArray] contain the [value] as the value?
 *
 * @return `true` if the [value] was found as a value in the [SparseLongArray].
 */
@RequiresApi(18)
public inline fun SparseLongArray.containsValue(value: Long): Boolean {
    // indexOfValue scans the values one by one, so this costs time linear in size.
    return indexOfValue(value) >= 0
}

/**
 * Puts all the elements of the given map into this map.
 */
@RequiresApi(18)
public fun SparseLongArray.putAll(other: SparseLongArray) {
    // Walks other in index order; put overwrites any key already in this array.
    for (i in 0 until other.size()) {
        put(other.keyAt(i), other.valueAt(i))
    }
}

/**
 * Allow to use operator `[]` on [SparseLongArray].
 */
@Suppress("NOTHING_TO_INLINE")
@RequiresApi(18)
public inline operator fun SparseLongArray.set(key: Int, value: Long) {
    put(key, value)
}

/**
 * Gets the value for the given [key], or [defaultValue] if there is not
 * such a mapping.
 */
@RequiresApi(18)
public inline operator fun SparseLongArray.get(key: Int, defaultValue: Long): Long {
    // A member function beats an extension with the same signature, so this calls the platform get
    // rather than itself.
    return get(key, defaultValue)
}


/**
 * Returns the value for the given key if there is an existing entry,
 * or the [defaultValue] lambda if it doesn't.
 *
 * @return a [Long] value that corresponds to the value the [key] if there
 * is an existing entry, otherwise the result of [defaultValue].
 *
 */
@RequiresApi(18)
public fun SparseLongArray.getOrElse(
    key: Int,
    defaultValue: () -> Long
): Long {
    // defaultValue runs only when the key is missing, so a costly default is not computed for
    // present keys.
    val index = indexOfKey(key)
    return if (index >= 0) {
        valueAt(index)
    } else {
        defaultValue()
    }
}

/**
 * Allocates a new [IntIterator] over all the keys contained in this collection.
 */
@RequiresApi(18)
public fun SparseLongArray.keyIterator(): IntIterator {
    return object : IntIterator() {
        var position = 0
        override fun hasNext(): Boolean {
            // The size is read again on every call rather than captured once.
            return position < this@keyIterator.size()
        }
        override fun nextInt(): Int {
            return keyAt(position++)
        }
    }
}

/**
 * Allocates a new [LongIterator] over all the values contained in this collection.
 */
@RequiresApi(18)
public fun SparseLongArray.valueIterator(): LongIterator {
    return object : LongIterator() {
        var position = 0
        override fun hasNext(): Boolean {
            return position < this@valueIterator.size()
        }
        override fun nextLong(): Long {
            return valueAt(position++)
        }
    }
}

/**
 * Iterates over all entries in this collection and calls [action] for each entry.
 */
@RequiresApi(18)
public fun SparseLongArray.forEach(action: (key: Int, value: Long) -> Unit) {
    // This size is the extension property above.
    for (i in 0 until size) {
        val k = keyAt(i)
        val v = valueAt(i)
        action(k, v)
    }
}
