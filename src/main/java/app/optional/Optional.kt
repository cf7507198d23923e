/*
 * Wraps a value of any type that may be absent. Absence is stored as null, so a present value is
 * never null.
 */
package app.optional

import java.util.NoSuchElementException

class Optional private constructor(private val value: Any?) {
    companion object {
        /**
         * This is a single shared instance, so every call to empty() returns the same object.
         */
        private val EMPTY = Optional(null)

        @JvmStatic
        fun empty(): Optional = EMPTY

        fun of(value: Any) = Optional(value)
    }

    fun get(): Any = value ?: throw NoSuchElementException("No value present")

    fun isPresent(): Boolean = value != null

    fun orNull(): Any? = value
}
