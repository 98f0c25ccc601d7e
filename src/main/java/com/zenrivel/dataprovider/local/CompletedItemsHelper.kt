/*
 * Keeps per-item completion flags in a private shared-preferences file, reached through one lazily
 * created instance. The constructor wipes the file when its stored version is not 20 and then
 * records 20.
 */
package com.zenrivel.dataprovider.local

import android.content.Context
import android.content.SharedPreferences

class CompletedItemsHelper private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("completed_items", Context.MODE_PRIVATE)

    init {
        // Reset stored items when the stored version differs
        if (prefs.getInt("version", 20) != 20) {
            prefs.edit().clear().apply()
        }
        prefs.edit().putInt("version", 20 ).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * An id that was never set reads as false.
     */
    fun isCompleted(itemId: String) = prefs.getBoolean(itemId, false)

    fun setCompleted(itemId: String, completed: Boolean = true) {
        prefs.edit().putBoolean(itemId, completed).apply()
    }

    /**
     * The hint with surrounding blanks removed; a blank hint gives null.
     */
    fun normalize(hint: String): String? = hint.trim().ifEmpty { null }

    companion object {
        @Volatile
        private var INSTANCE: CompletedItemsHelper? = null

        /**
         * Double-checked locking means only the first call's context builds the instance, and
         * contexts passed to later calls are ignored.
         */
        fun getInstance(context: Context): CompletedItemsHelper {
            if (INSTANCE == null) {
                synchronized(CompletedItemsHelper::class) {
                    if (INSTANCE == null) {
                        INSTANCE = CompletedItemsHelper(context)
                    }
                }
            }
            return INSTANCE ?: throw RuntimeException("Unable to create completed items helper")
        }
    }
}
