/*
 * Runs an HTTP bid request or hands a finished result to a listener, depending on which
 * constructor fields are set. An instance with a host sends a POST when the body is non-empty and
 * a GET otherwise. Either path ends by posting a new BidRequestTask to CASHandler that carries
 * only a JSONObject response or a BiddingError, and that task's run calls the listener. Failure
 * text from the connection's error stream is wrapped by parseJson, so errors can carry server
 * details as JSON.
 */
package com.cleversolutions.internal.bidding

import android.util.Log
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.basement.CASHandler
import java.io.BufferedOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal class BidRequestTask(
        private val host: String,
        private val postBody: String,
        private val error: BiddingError?,
        private val response: JSONObject?,
        private val listener: BiddingResponseListener?) : Runnable {

    /**
     * Fields are checked in a fixed order: response, then error, then host, then body. A task with
     * an empty host and neither result set returns without doing anything.
     */
    override fun run() {
        if (response == null) {
            if (error != null) {
                listener?.onBidRequestFailed(error)
                return
            } else if (host.isEmpty()) {
                // Request not set. OK
                return
            } else if (postBody.isEmpty()) {
                sendGet()
            } else {
                sendPost()
            }
        } else {
            listener?.onBidResponse(response)
        }
    }

    /**
     * The copy has an empty host and body, so its run takes the delivery branch and never starts
     * another request. If listener is null, the result is dropped.
     */
    fun deliverResponse(response: JSONObject) {
        CASHandler.post(BidRequestTask(
                "", "", null, response, listener))
    }

    fun deliverError(error: BiddingError) {
        CASHandler.post(BidRequestTask(
                "", "", error, null, listener))
    }

    /**
     * Uses 10 second connect and read timeouts. The body is encoded as UTF-8 once, so the
     * Content-Length header and the bytes written match.
     */
    private fun sendPost() {
        var con: HttpURLConnection? = null
        try {
            val dataBuffer = postBody.toByteArray(Charsets.UTF_8)

            con = URL(host).openConnection() as HttpURLConnection
            con.apply {
                allowUserInteraction = false
                connectTimeout = 10000
                readTimeout = 10000
                requestMethod = "POST"
                useCaches = false
                doInput = true
                doOutput = true
                setChunkedStreamingMode(0)
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("Content-Length", dataBuffer.size.toString())
                setRequestProperty("x-openrtb-version", "2.5")
                setRequestProperty("User-Agent", "CAS/${CAS.getSDKVersion()}")
                setRequestProperty("Accept-Language", "en-US")
            }

            // The stream is wrapped in a BufferedOutputStream only if it is not one already.
            // Calling use closes it after the flush.
            con.outputStream.run {
                (if (this is BufferedOutputStream) this else BufferedOutputStream(this)).use { output ->
                    output.write(dataBuffer)
                    output.flush()
                }
            }

            val responseCode = con.responseCode
            // For example, 204 becomes NO_BID, 400 becomes INVALID_BID_ADVICE, and 503 becomes
            // "UNEXPECTED_ERROR 503". The code field of BiddingError stays 0 on this path.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                val errorBody = readErrorBody(con)
                when (responseCode) {
                    HttpURLConnection.HTTP_NO_CONTENT ->
                        deliverError(BiddingError(
                                0, "NO_BID", parseJson(errorBody)))

                    HttpURLConnection.HTTP_BAD_REQUEST ->
                        deliverError(BiddingError(
                                0, "INVALID_BID_ADVICE", parseJson(errorBody)))

                    else ->
                        deliverError(BiddingError(
                                0, "UNEXPECTED_ERROR $responseCode", parseJson(errorBody)))
                }
                return
            }

            val responseData = con.inputStream.use {
                it.reader(Charsets.UTF_8).buffered(DEFAULT_BUFFER_SIZE).readText()
            }

            if (responseData.isEmpty()) {
                deliverError(BiddingError(
                        0, "Empty bid response", null))
            } else {
                // A body that is not valid JSON becomes an error whose message includes the raw
                // response text.
                try {
                    deliverResponse(JSONObject(responseData))
                } catch (ex: Throwable) {
                    deliverError(BiddingError(
                            0, "Invalid response: $responseData", null))
                }
            }
        } catch (ex: Throwable) {
            // If URL parsing or openConnection threw, con is still null. In that case
            // readErrorBody returns null and the error carries an empty JSONObject.
            deliverError(BiddingError(
                    0, ex.toString(), parseJson(readErrorBody(con))))
        } finally {
            con?.disconnect()
        }
    }

    /**
     * Uses 5 second timeouts and sends no body.
     */
    private fun sendGet() {
        // Declared outside the try so the catch can report the last status code read. It stays 0
        // if the failure happened before a response arrived.
        var responseCode = 0
        var con: HttpURLConnection? = null
        try {
            con = URL(host).openConnection() as HttpURLConnection
            con.apply {
                connectTimeout = 5000
                readTimeout = 5000
                allowUserInteraction = false
                useCaches = false
                setChunkedStreamingMode(0)
                setRequestProperty("Accept-Charset", "UTF-8")
                setRequestProperty("Content-length", "0")
                setRequestProperty("Accept-Language", "en-US")
                setRequestProperty("x-openrtb-version", "2.5")
                setRequestProperty("User-Agent", "CAS/${CAS.getSDKVersion()}")
            }

            responseCode = con.responseCode
            // A 204 counts as success here: the listener receives {"response":204} instead of an
            // error.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                deliverResponse(JSONObject().put("response", HttpURLConnection.HTTP_NO_CONTENT))
                return
            }

            if (responseCode != HttpURLConnection.HTTP_OK) {
                val errorBody = readErrorBody(con)
                // Unlike sendPost, the HTTP status itself is passed as the error code.
                deliverError(BiddingError(
                        responseCode, if (errorBody.isNullOrEmpty()) "OK" else errorBody, null))
                return
            }

            val responseData = con.inputStream.use {
                it.reader(Charsets.UTF_8).buffered(DEFAULT_BUFFER_SIZE).readText()
            }
            // A malformed body that starts with "{" throws inside parseJson and is reported
            // through the catch below.
            deliverResponse(parseJson(responseData))
        } catch (ex: Throwable) {
            deliverError(BiddingError(responseCode, ex.toString(), parseJson(readErrorBody(con))))
        } finally {
            con?.disconnect()
        }
    }

    /**
     * Returns null when there is no connection, no error stream, or reading fails; a read failure
     * is logged.
     */
    private fun readErrorBody(connection: HttpURLConnection?): String? {
        try {
            return connection?.errorStream?.reader(Charsets.UTF_8)?.buffered(DEFAULT_BUFFER_SIZE)?.use {
                it.readText()
            }
        } catch (t: Throwable) {
            Log.e("CAS", "Catch Read Request error:${t.javaClass.name}", t)
        }
        return null
    }

    /**
     * Wraps the string as a JSON object: empty for null or empty text,
     * parsed when it starts with "{", else stored under "data".
     */
    private fun parseJson(s: String?): JSONObject {
        // For example, null gives {}, "{\"a\":1}" is parsed, and "busy" gives {"data":"busy"}.
        return if (s.isNullOrEmpty()) {
            JSONObject()
        } else if (s.startsWith("{")) {
            JSONObject(s)
        } else JSONObject().put("data", s)
    }

}
