// Stand-in for the museum's server: API on 18080 (+ files) and 18081 (volunteer endpoints), push on 18082; started in-process by tests or alone by main().
package museumserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

const val HOST = "127.0.0.1"
const val BASE = "http://127.0.0.1:18080/"
val VOLUNTEER = setOf("my_reserve_list", "reserve_detail", "look_eva", "cancel_reserve", "explain_evaluate", "online_reserve_link")

fun main() {
    MuseumServer.start()
    println("museum server: http://$HOST:18080/ (api, files), :18081 (volunteer api), push :18082")
    Thread.currentThread().join()
}

object MuseumServer {
    private val props = System.getProperties()
    // Kept in the JVM-wide properties so every class loader (e.g. Robolectric's sandboxes) sees one server and one code table.
    @Suppress("UNCHECKED_CAST")
    private val codes = synchronized(props) { props.getOrPut("museumserver.codes") { ConcurrentHashMap<String, String>() } } as MutableMap<String, String>
    private val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private lateinit var api: Api
    private lateinit var dir: File

    /** The last verification code sent to this phone number or e-mail (the SMS stand-in). */
    fun lastCode(account: String): String? = codes[account]

    /** The feedback received (send_words): content, contacts, then the image paths. */
    fun feedback(): List<List<String>> = synchronized(api) { api.feedback.toList() }

    fun start() = synchronized(props) {
        if (props["museumserver.started"] != null) return
        dir = File(System.getProperty("museumserver.dir") ?: "stubs/server").let { if (File(it, "museum.json").isFile) it else File(".") }
        api = Api(gson.fromJson(File(dir, "museum.json").readText(), Museum::class.java), codes, Push(18082), dir)
        System.setProperty("sun.net.httpserver.nodelay", "true")   // a reply's head and body go out at once, not 40 ms apart
        val pool = Executors.newCachedThreadPool { r -> Thread(r).apply { isDaemon = true } }
        var err: Throwable? = null
        // Started from a daemon thread so the servers' dispatcher threads are daemons too and never keep a test JVM alive.
        daemon {
            try {
                for ((port, volunteer) in listOf(18080 to false, 18081 to true)) {
                    HttpServer.create(InetSocketAddress(HOST, port), 0).apply {
                        createContext("/api/") { ex -> ex.handle { serveApi(it, volunteer) } }
                        if (!volunteer) createContext("/") { ex -> ex.handle { serveFile(it) } }
                        executor = pool
                        start()
                    }
                }
            } catch (e: Throwable) { err = e }
        }.join()
        err?.let { throw it }
        props["museumserver.started"] = true
    }

    private inline fun HttpExchange.handle(f: (HttpExchange) -> Unit) = try { f(this) } catch (e: Exception) { e.printStackTrace() } finally { close() }

    private fun serveApi(ex: HttpExchange, volunteer: Boolean) {
        val name = ex.requestURI.path.removePrefix("/api/")
        val route = api.routes[name]?.takeIf { (name in VOLUNTEER) == volunteer }
        val q = Req(ex.requestMethod, parse(ex))
        var status = 200
        var msg = "ok"
        val data = try {
            if (route == null) throw ApiError(404, "接口不存在")
            synchronized(api) { q.user = api.tokens[q.s("api_token")]; route(q) }
        } catch (e: ApiError) {
            status = e.status; msg = e.message!!; null
        } catch (e: Exception) {
            e.printStackTrace(); status = 500; msg = "服务器错误"; null
        }
        println("[API] ${ex.localAddress.port} $name -> $status${if (status != 200) " $msg" else ""}")
        if (data is File) return send(ex, 200, data.readBytes(), "text/html; charset=utf-8")
        val o = JsonObject()
        o.addProperty("status", status)
        o.addProperty("message", msg)
        o.add("data", gson.toJsonTree(data))
        send(ex, 200, gson.toJson(o).toByteArray(), "application/json; charset=utf-8")
    }

    private fun serveFile(ex: HttpExchange) {
        val p = ex.requestURI.path.trimStart('/')
        val f = when {
            p.startsWith("map/") && p.endsWith(".png") -> File(dir, "files/tile.png")
            p.startsWith("files/audio/") -> File(dir, "files/audio.mp3")
            p.startsWith("files/") && ".." !in p -> File(dir, p)
            else -> null
        }
        val bytes = synchronized(api) { api.uploads[p] } ?: f?.takeIf { it.isFile }?.readBytes()
        if (bytes == null) return send(ex, 404, "not found".toByteArray(), "text/plain")
        val type = mapOf("png" to "image/png", "mp3" to "audio/mpeg", "wav" to "audio/wav", "html" to "text/html; charset=utf-8")
        send(ex, 200, bytes, type[p.substringAfterLast('.')] ?: "application/octet-stream")
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** Query parameters, then url-encoded or multipart form fields (in that order); files of a multipart body go to "\u0000name". */
    private fun parse(ex: HttpExchange): Map<String, List<Any>> {
        val m = LinkedHashMap<String, MutableList<Any>>()
        fun add(k: String, v: Any) = m.getOrPut(k) { mutableListOf() }.add(v)
        fun form(s: String?) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            add(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        form(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        if (ct.startsWith("multipart/")) {
            val text = String(body, Charsets.ISO_8859_1)   // byte-preserving
            for (part in text.split("--" + ct.substringAfter("boundary=").trim('"')).drop(1)) {
                if (part.startsWith("--")) break
                val head = part.substringBefore("\r\n\r\n")
                val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                if ("filename=" in head) add("\u0000$name", data) else add(name, String(data, Charsets.UTF_8))
            }
        } else if (ct.startsWith("application/x-www-form-urlencoded")) form(String(body, Charsets.UTF_8))
        return m
    }
}

class ApiError(val status: Int, msg: String) : Exception(msg)

fun fail(status: Int, msg: String): Nothing = throw ApiError(status, msg)

class Req(val method: String, private val p: Map<String, List<Any>>) {
    var user: User? = null
    fun s(k: String) = p[k]?.lastOrNull() as? String ?: ""   // the last value wins (exhibit_info sends api_token twice)
    fun i(k: String) = s(k).trim().toIntOrNull() ?: 0
    fun all(k: String) = p[k].orEmpty().filterIsInstance<String>()
    fun file(k: String) = p["\u0000$k"]?.lastOrNull() as? ByteArray
    fun me() = user ?: fail(401, "请先登录")
    fun <T> page(l: List<T>) = l.drop(i("skip")).let { if (i("take") > 0) it.take(i("take")) else it }
}
