package ru.solravik.fixtool.api

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/** Ответ сервера с кодом ошибки (4xx/5xx). */
class ApiError(val code: Int, message: String) : Exception(message)

/** Клиент сервера FixTool: JSON поверх HTTP, токен после входа. */
class Api(var server: String) {
    var token: String? = null

    val base: String
        get() = (if (server.startsWith("http")) server else "http://$server").trimEnd('/')

    fun url(path: String) = base + path

    private fun call(path: String, method: String, body: ByteArray?, type: String, onProgress: ((DlProgress) -> Unit)? = null): ByteArray {
        val c = URL(url(path)).openConnection() as HttpURLConnection
        c.connectTimeout = 5000
        c.readTimeout = 20000
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", type)
            c.setFixedLengthStreamingMode(body.size)
            c.outputStream.use { out ->
                for (off in body.indices step 8192) {
                    out.write(body, off, minOf(8192, body.size - off))
                    if (onProgress != null) onProgress(DlProgress(off + minOf(8192L, body.size - off.toLong()), body.size.toLong()))
                }
            }
        }
        val code = c.responseCode
        if (code >= 400) {
            val err = c.errorStream?.use { String(it.readBytes()) } ?: ""
            throw ApiError(code, runCatching { JSONObject(err).optString("error") }.getOrDefault(err))
        }
        val total = c.contentLengthLong
        return c.inputStream.use { input ->
            val out = java.io.ByteArrayOutputStream()
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                out.write(buf, 0, n)
                if (body == null) onProgress?.invoke(DlProgress(out.size().toLong(), total))
            }
            out.toByteArray()
        }
    }

    fun get(path: String): String = String(call(path, "GET", null, ""))
    fun obj(path: String) = JSONObject(get(path))
    fun arr(path: String) = JSONArray(get(path))
    fun post(path: String, json: JSONObject) = JSONObject(String(call(path, "POST", json.toString().toByteArray(), "application/json")))
    fun upload(path: String, data: ByteArray, onProgress: ((DlProgress) -> Unit)? = null) =
        JSONObject(String(call(path, "POST", data, "application/octet-stream", onProgress)))
    fun download(path: String, onProgress: (DlProgress) -> Unit) = call(path, "GET", null, "", onProgress)

    companion object {
        fun q(s: String): String = URLEncoder.encode(s, "UTF-8")
    }
}
