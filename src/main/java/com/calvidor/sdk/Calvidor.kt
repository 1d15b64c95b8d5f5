package com.calvidor.sdk

import android.content.Context
import com.calvidor.sdk.logic.usecase.LogInteractor

object Calvidor {

    private val logInteractor = LogInteractor()

    /**
     * Runs the integrity guard once at start and logs whether it was triggered.
     */
    @JvmStatic
    fun init(context: Context) {
        val guard = CalvidorGuard(context, logInteractor)
        logInteractor.d("Calvidor Guard triggered: ${guard.isTriggered}")
    }
}
