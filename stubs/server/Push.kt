// Stand-in for the push service's listener (server side of com.calvonex.zwf.commonpush): JSON lines over TCP.
package museumserver

import com.google.gson.Gson
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class Push(port: Int) {
    private val gson = Gson()
    private val clients = ConcurrentHashMap<String, Socket>()
    private val seq = AtomicInteger()
    private val server = ServerSocket(port, 50, InetAddress.getByName(HOST))

    init {
        daemon { while (true) server.accept().let { s -> daemon { serve(s) } } }
    }

    private fun serve(s: Socket) {
        val id = "c${System.currentTimeMillis() % 100000}${seq.incrementAndGet()}"
        clients[id] = s
        try {
            write(s, mapOf("type" to "init", "client_id" to id))
            s.getInputStream().bufferedReader().forEachLine { }   // the client's pings are ignored
        } catch (e: IOException) {
        } finally {
            clients.remove(id)
            s.close()
        }
    }

    fun has(id: String) = clients.containsKey(id)

    fun send(id: String, type: String, content: String) {
        val s = clients[id] ?: return
        try { write(s, mapOf("type" to type, "content" to content)) } catch (e: IOException) { }
    }

    private fun write(s: Socket, m: Map<String, String>) = synchronized(s) {
        s.getOutputStream().run { write((gson.toJson(m) + "\n").toByteArray(Charsets.UTF_8)); flush() }
    }
}

fun daemon(r: () -> Unit) = Thread(r).apply { isDaemon = true; start() }
