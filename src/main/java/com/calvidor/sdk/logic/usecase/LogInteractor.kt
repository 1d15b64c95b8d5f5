/*
 * Writes debug messages to the Android log under the tag "Calvidor".
 */
package com.calvidor.sdk.logic.usecase

import android.util.Log

class LogInteractor {

    fun d(message: String) {
        Log.d("Calvidor", message)
    }
}
