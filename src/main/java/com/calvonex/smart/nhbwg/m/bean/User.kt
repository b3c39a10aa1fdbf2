/*
 * Holds one user's profile fields and API token in an immutable data class, so equality, hashing
 * and copy use every field.
 */
package com.calvonex.smart.nhbwg.m.bean

data class User(
        val uid: Int,
        val username: String,
        val sex: String,
        val province: String,
        val birthday: String,
        val r_type: Int,
        val email: String,
        val phone: String,
        val api_token: String,
        val nickname: String,
        val avatar: String
)
