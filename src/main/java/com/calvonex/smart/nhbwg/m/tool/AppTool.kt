/*
 * Checks whether an app with the given package name is installed by asking the package manager for
 * it.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context
import android.content.pm.PackageManager

object AppTool {
    // 指定包名的应用是否已安装
    fun checkApkExist(context: Context, packageName: String): Boolean =
            try {
                // Flags 0 request no extra data. An unknown package throws, which maps to false.
                context.packageManager.getApplicationInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
}
