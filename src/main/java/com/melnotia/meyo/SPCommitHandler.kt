/*
 * Lets Dart write preferences with a blocking commit and get back whether the write succeeded.
 * Data goes into the FlutterSharedPreferences file under keys prefixed with flutter., the layout
 * the Flutter shared_preferences plugin uses on Android. onMethodCall checks the key and value,
 * then calls one private helper per operation. Each helper prefixes the key, commits a single
 * edit, logs the elapsed time and turns any exception into false. The preference file is opened
 * lazily on the first write and reused after that.
 */
package com.melnotia.meyo

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * SharedPreferences 同步提交处理器
 */
class SPCommitHandler(private val context: Context) : MethodChannel.MethodCallHandler {

    companion object {
        private const val TAG = "SPCommitHandler"
        /**
         * Together with KEY_PREFIX, this must match what the Dart side reads, or values written
         * here will not be seen there.
         */
        private const val SP_NAME = "FlutterSharedPreferences"
        /**
         * Prepended to every key, so Dart passes the bare key; for example, count is stored as
         * flutter.count.
         */
        private const val KEY_PREFIX = "flutter."
    }

    /**
     * Opened on first use rather than at construction, so creating the handler does not touch
     * storage. MODE_PRIVATE limits the file to this app.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Unlike MainPlugin, unknown methods get notImplemented, and missing arguments get an
     * INVALID_ARGS error instead of a false success.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "commitInt" -> {
                val key = call.argument<String>("key")
                val value = call.argument<Int>("value")
                // A missing key and an explicit null value both take the INVALID_ARGS branch, so
                // no write is attempted.
                if (key != null && value != null) {
                    val success = commitInt(key, value)
                    result.success(success)
                } else {
                    result.error("INVALID_ARGS", "key or value is null", null)
                }
            }
            "commitBool" -> {
                val key = call.argument<String>("key")
                val value = call.argument<Boolean>("value")
                if (key != null && value != null) {
                    val success = commitBool(key, value)
                    result.success(success)
                } else {
                    result.error("INVALID_ARGS", "key or value is null", null)
                }
            }
            "commitString" -> {
                val key = call.argument<String>("key")
                val value = call.argument<String>("value")
                if (key != null && value != null) {
                    val success = commitString(key, value)
                    result.success(success)
                } else {
                    result.error("INVALID_ARGS", "key or value is null", null)
                }
            }
            "commitRemove" -> {
                val key = call.argument<String>("key")
                if (key != null) {
                    val success = commitRemove(key)
                    result.success(success)
                } else {
                    result.error("INVALID_ARGS", "key is null", null)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * 同步提交 Int 值
     * 使用 commit() 阻塞式保存，确保数据立即写入磁盘
     */
    private fun commitInt(key: String, value: Int): Boolean {
        // commit() blocks the thread that delivered the call until the write finishes, and its
        // Boolean is what Dart receives. startTime measures that blocking time for the log.
        return try {
            val startTime = System.currentTimeMillis()
            val fullKey = "$KEY_PREFIX$key"
            val success = sharedPreferences.edit().putInt(fullKey, value).commit()
            val duration = System.currentTimeMillis() - startTime
            Log.d(TAG, "commitInt: key=$key, success=$success, duration=${duration}ms")
            success
        } catch (e: Exception) {
            // Any exception, including one thrown inside commit, becomes false, so Dart sees a
            // plain failure rather than a channel error.
            Log.e(TAG, "commitInt exception: key=$key", e)
            false
        }
    }

    /**
     * 同步提交 Bool 值
     */
    private fun commitBool(key: String, value: Boolean): Boolean {
        // Same steps as commitInt, using putBoolean.
        return try {
            val startTime = System.currentTimeMillis()
            val fullKey = "$KEY_PREFIX$key"
            val success = sharedPreferences.edit().putBoolean(fullKey, value).commit()
            val duration = System.currentTimeMillis() - startTime
            Log.d(TAG, "commitBool: key=$key, success=$success, duration=${duration}ms")
            success
        } catch (e: Exception) {
            Log.e(TAG, "commitBool exception: key=$key", e)
            false
        }
    }

    /**
     * 同步提交 String 值
     */
    private fun commitString(key: String, value: String): Boolean {
        // Unlike the other helpers, this one logs a false commit as a warning, so failed string
        // writes stand out in the log.
        return try {
            val startTime = System.currentTimeMillis()
            val fullKey = "$KEY_PREFIX$key"
            val success = sharedPreferences.edit().putString(fullKey, value).commit()
            val duration = System.currentTimeMillis() - startTime
            if (success) {
                Log.d(TAG, "commitString success: key=$key, duration=${duration}ms")
            } else {
                Log.w(TAG, "commitString failed: key=$key, duration=${duration}ms")
            }
            success
        } catch (e: Exception) {
            Log.e(TAG, "commitString exception: key=$key", e)
            false
        }
    }

    /**
     * 同步删除指定 key
     */
    private fun commitRemove(key: String): Boolean {
        // Removing a key that is not stored still commits, so true means the commit worked, not
        // that the key existed.
        return try {
            val startTime = System.currentTimeMillis()
            val fullKey = "$KEY_PREFIX$key"
            val success = sharedPreferences.edit().remove(fullKey).commit()
            val duration = System.currentTimeMillis() - startTime
            Log.d(TAG, "commitRemove: key=$key, success=$success, duration=${duration}ms")
            success
        } catch (e: Exception) {
            Log.e(TAG, "commitRemove exception: key=$key", e)
            false
        }
    }
}
