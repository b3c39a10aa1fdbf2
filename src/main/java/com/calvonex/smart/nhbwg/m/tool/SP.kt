/*
 * Keeps assorted app settings in SharedPreferences through Kotpref delegates, so each property
 * read or write goes to storage.
 */
package com.calvonex.smart.nhbwg.m.tool

import com.chibatching.kotpref.KotprefModel

object SP : KotprefModel() {

    var string by stringPref("")
    var string2 by nullableStringPref()
    var long by longPref()
    var float by floatPref()
    var language by intPref(1)
    var deviceno by stringPref()
    var autoFlag by booleanPref(true)
}
