package com.calvidor.sdk

import android.content.Context
import android.os.Build
import com.calvidor.sdk.logic.usecase.LogInteractor
import dalvik.system.DexFile

class CalvidorGuard(context: Context, logInteractor: LogInteractor) {

    /**
     * Stays false below Lollipop or when CLASSES_COUNT is 0, so a 0 disables the check.
     */
    val isTriggered: Boolean
    private val isPostLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    private val classesCount = getClassesCount(context)

    init {
        // Triggers when the app's dex entry count differs from the expected one
        isTriggered = isPostLollipop && CLASSES_COUNT != 0 && CLASSES_COUNT != classesCount
        logInteractor.d("Calvidor Guard has been initiated: $isPostLollipop $classesCount $CLASSES_COUNT")
    }

    private fun getClassesCount(context: Context): Int {
        // Runs during construction. Repeated entry names count once, so CLASSES_COUNT must change
        // whenever classes are added or removed.
        val dexFile = DexFile(context.packageManager.getApplicationInfo(context.packageName, 0).sourceDir)
        try {
            return dexFile.entries().iterator().asSequence().distinct().count()
        } finally {
            dexFile.close()
        }
    }

    companion object {
        // Expected number of distinct dex entries in the app's source APK
        private const val CLASSES_COUNT = 31385
    }
}
