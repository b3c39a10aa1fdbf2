/*
 * Keeps the signed-in user's profile and token in SharedPreferences via Kotpref. isLogin defaults
 * to false and group_id to -1 until they are set.
 */
package com.calvonex.smart.nhbwg.m.tool

import com.chibatching.kotpref.KotprefModel

object UserInfo : KotprefModel() {
    var uid by intPref()

    var username by stringPref()

    var phone by stringPref()

    var avatar by stringPref()

    var api_token by stringPref()

    var isLogin by booleanPref(false)

    var group_id by intPref(-1)

}
