// Stand-in for the card-lookup service at https://lookup.binlist.net, the address the app names
// (it can't be reached here). An HTTPS server on 127.0.0.1:443: GET /<digits> answers the record
// of the issuer with the longest prefix of those digits in issuers.json, and the card length of
// its scheme; digits that match no issuer get 404 with no body, as the real service does.
// The JVM that runs the app maps lookup.binlist.net to 127.0.0.1 (-Djdk.net.hosts.file=hosts) and
// trusts the certificate made at build time (-Djavax.net.ssl.trustStore); see pom.xml.
package binlist

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object BinlistStub {
    private val cardLengths = mapOf("visa" to 16, "mastercard" to 16, "amex" to 15, "diners" to 14)
    private var server: HttpsServer? = null

    /** Starts the server once; the keystore and the data file are named by system properties. */
    @Synchronized
    fun start() {
        if (server != null) return
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(System.getProperty("binlist.keystore")).use { load(it, password) }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        val issuers = JsonParser.parseString(File(System.getProperty("binlist.data")).readText()).asJsonArray

        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange ->
                val answer = lookup(issuers, exchange.requestURI.path.trim('/'))
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1)
                } else {
                    val body = answer.toString().toByteArray()
                    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
                exchange.close()
            }
            start()
        }
    }

    private fun lookup(issuers: JsonArray, digits: String): JsonObject? {
        if (digits.isEmpty() || !digits.all { it.isDigit() }) return null
        val issuer = issuers.map { it.asJsonObject }
            .filter { digits.startsWith(it["prefix"].asString) }
            .maxByOrNull { it["prefix"].asString.length } ?: return null
        return issuer.deepCopy().apply {
            remove("prefix")
            add("number", JsonObject().apply {
                addProperty("length", cardLengths[issuer["scheme"].asString])
                addProperty("luhn", true)
            })
        }
    }
}
