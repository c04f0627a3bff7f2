/*
 * start() closes any earlier socket, clears the found devices and runs search() on a daemon thread
 * with a fresh socket, and stop() closes that socket, which ends the search. search() sends one
 * M-SEARCH, then reads answers until 3 s pass without one, fetching each LOCATION with describe()
 * and telling every listener. The found devices and the listeners sit in concurrent collections
 * because the search thread uses them while callers add listeners.
 */
package com.melvero.mca.go.send2tv.data.discover.connectsdk

import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.discovery.DiscoveryProviderListener
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.config.ServiceDescription
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Finds DIAL devices with an SSDP search, reads each device description and its Application-URL,
 * and reports every device as a [ServiceDescription] (kept in foundServices by UUID). The search
 * goes to the address in the system property mca.ssdp.address, by default the SSDP multicast group.
 */
class CustomSSDPDiscoveryProvider : DiscoveryProvider {

    /**
     * Keyed by UUID, so a device that answers twice replaces its earlier entry, and listeners are
     * told again each time.
     */
    private val foundServices = ConcurrentHashMap<String, ServiceDescription>()
    private val listeners = CopyOnWriteArrayList<DiscoveryProviderListener>()

    /**
     * Volatile because stop() may run on another thread than start(); search() gets its own
     * socket, so a later start() cannot swap it mid-search.
     */
    @Volatile
    private var socket: DatagramSocket? = null

    override fun addListener(listener: DiscoveryProviderListener) {
        listeners.add(listener)
    }

    override fun start() {
        // Closing the previous socket makes its pending receive() throw, which ends the earlier
        // search thread without a failure report.
        stop()
        // Each search starts afresh: what answers now is what is found.
        foundServices.clear()
        val searchSocket = DatagramSocket().apply { soTimeout = SEARCH_TIME_MS }
        socket = searchSocket
        thread(name = "ssdp-search", isDaemon = true) { search(searchSocket) }
    }

    override fun stop() {
        socket?.close()
        socket = null
    }

    private fun search(searchSocket: DatagramSocket) {
        try {
            val (host, port) = System.getProperty(SSDP_ADDRESS_PROPERTY, SSDP_ADDRESS).split(":")
            // MX: 2 lets devices wait up to 2 s before answering, inside the 3 s receive timeout.
            val search = "M-SEARCH * HTTP/1.1\r\nHOST: $host:$port\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: $DIAL_ST\r\n\r\n"
                .toByteArray()
            searchSocket.send(DatagramPacket(search, search.size, InetSocketAddress(host, port.toInt())))
            // One buffer serves every answer; each packet's text is read before the next receive
            // overwrites it, and answers longer than 2048 bytes are cut.
            val buffer = ByteArray(2048)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                searchSocket.receive(packet)
                val location = header(String(packet.data, 0, packet.length), "LOCATION") ?: continue
                // describe() runs on this thread, so a slow device delays reading the later
                // answers.
                describe(location, packet.address.hostAddress)?.let { description ->
                    foundServices[description.uuid] = description
                    listeners.forEach { it.onServiceAdded(this, description) }
                }
            }
        } catch (timeout: SocketTimeoutException) {
            // No answer for 3 s ends the search normally, with no failure reported.
            searchSocket.close()
        } catch (error: IOException) {
            // A socket closed by stop() ends the search quietly.
            if (!searchSocket.isClosed) listeners.forEach { it.onServiceDiscoveryFailed(this, ServiceCommandError(-1, error.toString())) }
        }
    }

    /**
     * Any failure, such as a bad URL, an HTTP error or unreadable XML, gives null, so that device
     * is skipped.
     */
    private fun describe(location: String, ipAddress: String): ServiceDescription? = try {
        val connection = URL(location).openConnection() as HttpURLConnection
        connection.connectTimeout = SEARCH_TIME_MS
        connection.readTimeout = SEARCH_TIME_MS
        val fields = mutableMapOf<String, String>()
        connection.inputStream.use { input ->
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(input, null)
            // Only the first text of each tag name is kept, so in a nested description the first
            // UDN, friendlyName and so on win.
            var tag: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> tag?.let { fields.putIfAbsent(it, parser.text.trim()) }
                    XmlPullParser.END_TAG -> tag = null
                }
            }
        }
        ServiceDescription().apply {
            // 'uuid:1234' becomes '1234'; without a UDN the LOCATION URL serves as the key.
            uuid = fields["UDN"]?.removePrefix("uuid:") ?: location
            this.ipAddress = ipAddress
            friendlyName = fields["friendlyName"]
            manufacturer = fields["manufacturer"]
            modelName = fields["modelName"]
            // Application-URL is a header of the description response, not an XML field; it stays
            // null when absent.
            applicationURL = connection.getHeaderField("Application-URL")
        }
    } catch (error: Exception) {
        null
    }

    private fun header(response: String, name: String): String? =
        response.lineSequence()
            .firstOrNull { it.startsWith("$name:", ignoreCase = true) }
            ?.substringAfter(':')?.trim()

    private companion object {
        const val SSDP_ADDRESS_PROPERTY = "mca.ssdp.address"
        const val SSDP_ADDRESS = "239.255.255.250:1900"
        const val DIAL_ST = "urn:dial-multiscreen-org:service:dial:1"
        // Serves as the receive timeout and as the HTTP connect and read timeouts.
        const val SEARCH_TIME_MS = 3000
    }
}
