/*
 * Lets callers hand text to the UI either as a literal string or as a string resource with format
 * arguments. The resource is resolved only when string is called with a Context.
 */
package com.dalvaza.installer.utils

import android.content.Context
import androidx.annotation.StringRes

sealed class UiText {
    data class Static(val text: String) : UiText()

    /**
     * The vararg arguments are an array, and arrays compare by identity, so equals and hashCode
     * compare their contents. This lets two resources with the same id and the same arguments
     * match.
     */
    class StringResource(@StringRes val resId: Int, vararg val arguments: Any) : UiText() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as StringResource

            if (resId != other.resId) return false
            if (!arguments.contentEquals(other.arguments)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = resId
            result = 31 * result + arguments.contentHashCode()
            return result
        }
    }

    fun string(context: Context): String {
        return when(this) {
            is Static -> {
                this.text
            }

            is StringResource -> {
                context.getString(resId, *arguments)
            }
        }
    }
}
