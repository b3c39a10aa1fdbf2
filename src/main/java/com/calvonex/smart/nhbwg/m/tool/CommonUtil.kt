/*
 * Small helpers that read a whole stream into memory and convert dp to pixels.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object CommonUtil {
    /**
     * 输入流转成字节数组
     */
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Reads in 1024-byte chunks; read returns -1 at end of stream, and each chunk writes only
        // len bytes.
        val buffer = ByteArray(1024)
        var len = inputStream.read(buffer)
        while (len != -1) {
            byteArrayOutputStream.write(buffer, 0, len)
            len = inputStream.read(buffer)
        }
        byteArrayOutputStream.close()
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * dp to px
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (dpValue * scale + 0.5f).toInt()
    }

}
