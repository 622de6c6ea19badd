/*
 * Stores the last location and the user's session and profile in two private preference files,
 * "latlng" and "user". Each getter has a fixed fallback: the preset coordinates, 0 or an empty
 * string. Both files are opened when the object is first touched, so App.INSTANCE must be set by
 * then.
 */
package com.britetro.narwhal.utils

import android.content.Context
import android.content.SharedPreferences
import com.britetro.narwhal.App

object SPUtil {

    private val latlngName = "latlng"

    private val latlngSp: SharedPreferences = App.INSTANCE.getSharedPreferences(latlngName, Context.MODE_PRIVATE)

    private val userName = "user"

    private val userSp: SharedPreferences = App.INSTANCE.getSharedPreferences(userName, Context.MODE_PRIVATE)

    fun saveLatLng(lat: Float, lng: Float) {
        // commit writes synchronously on the calling thread; the user setters use apply instead,
        // which returns before the write finishes.
        latlngSp.edit().putFloat("lat", lat).putFloat("lng", lng).commit()
    }

    fun getLat(): Float {
        // Fallback coordinates are returned until saveLatLng has run once.
        return latlngSp.getFloat("lat", 31.23593f)
    }

    fun getLng(): Float {
        return latlngSp.getFloat("lng", 121.48054f)
    }

    fun saveUser(token: String, userId: String, mobile: String) {
        // Three separate edits are made, so each key is written on its own.
        userSp.edit().putString("token", token).apply()
        userSp.edit().putString("userId", userId).apply()
        userSp.edit().putString("mobile", mobile).apply()
    }

    fun saveUserFirstOpen(time: Long) {
        userSp.edit().putLong("first_open", time).apply()
    }

    fun saveUserOpenTime(time: Long) {
        userSp.edit().putLong("common_open", time).apply()
    }

    fun saveUserConfirm(confirm: Int) {
        userSp.edit().putInt("confirm", 1).apply()
    }

    fun saveAvatar(avatar: String) {
        userSp.edit().putString("avatar", avatar).apply()
    }

    fun saveNickName(nickname: String) {
        userSp.edit().putString("nickname", nickname).apply()
    }

    /**
     * A return of 0 means no time has been saved yet.
     */
    fun getFirstOpenTime(): Long {
        return userSp.getLong("first_open", 0)
    }

    fun getUserOpenTime(): Long {
        return userSp.getLong("common_open", 0)
    }

    fun getToken(): String? {
        // It returns "" rather than null when no user is saved.
        return userSp.getString("token", "")
    }

    fun getUserId(): String? {
        return userSp.getString("userId", "")
    }

    fun getMobile(): String? {
        return userSp.getString("mobile", "")
    }

    fun getAvatar(): String? {
        return userSp.getString("avatar", "")
    }

    fun getNickName(): String? {
        return userSp.getString("nickname", "")
    }

    fun getUserConfirm(): Int {
        return userSp.getInt("confirm", 0)
    }

}
