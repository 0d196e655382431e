/*
 * Process-wide store of device and app facts for bid requests: app name and version, IP, country,
 * user agent, cleartext flag, screen type, operator, advertising ID and network type. It also has
 * helpers that build OpenRTB-style location and user JSON, pick a bid from a response, fill
 * auction macros in URLs, choose a fallback eCPM and make random IDs. initialize fills the fields;
 * later calls refresh only the values that come from remote settings. The fields are plain mutable
 * state, and the IP lookup writes globalIp from a background thread.
 */
package com.cleversolutions.internal.bidding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.webkit.WebSettings
import androidx.core.app.ActivityCompat
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.SettingsStorage
import com.cleversolutions.internal.mediation.AdapterManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URL
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

internal object DeviceInfo {
    /**
     * Guards the one-time part of initialize.
     */
    private var initialized = false

    var appName = ""
    var appVersion = ""
        private set

    var advId = ""
    var globalIp = ""
    var country = ""

    var userAgent = ""
        private set
    var cleartextTraffic = 0
        private set
    var screenType = 1
        private set
    var operatorName = ""
        private set
    private const val TIMEOUT_NETWORK_CHECK = 60000L
    private var networkType = 0
    private var lastNetworkCheck = 0L

    /**
     * IP, country and app name are applied on every call, so newer remote settings can change
     * them; everything after the initialized check runs once per process.
     */
    fun initialize(context: Context, remoteData: AdsSettingsData, managerId: String) {
        remoteData.userIP?.let { globalIp = it }
        val userCountry = remoteData.userCountry
        // The remote country wins. Otherwise location is read as a two-letter region converted to
        // three letters via Locale, e.g. "US" gives "USA"; a failed conversion sets an empty
        // string.
        if (userCountry != null) {
            country = userCountry
        } else {
            remoteData.location?.let {
                if (it.isNotEmpty()) {
                    country = try {
                        Locale("en", it).isO3Country
                    } catch (e: Exception) {
                        Logger.logException(e, "Convert Country ISO code 2 to 3")
                        ""
                    }
                }
            }
        }
        remoteData.appName?.let {
            appName = it
        }
        if (initialized) return
        initialized = true

        appVersion = try {
            // A null versionName is stored as an empty string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            Logger.logException(e, "Get app version")
            ""
        }

        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            Logger.logException(e, "Get user agent")
            ""
        }

        // Set to 1 only on API 23 or higher when the platform policy permits cleartext; older
        // versions and any exception give 0.
        cleartextTraffic = if (runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted() else false
            }.getOrNull() == true) 1 else 0

        screenType = detectScreenType(context)
        fetchAdvertisingId(context)

        operatorName = try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The operator name is read only for GSM phones and URL-encoded so it fits in a query
            // string, e.g. a space becomes "+".
            if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_GSM)
                URLEncoder.encode(telephonyManager.networkOperatorName, "UTF-8")
            else
                ""
        } catch (e: Exception) {
            Logger.logException(e, "Get network operator name")
            ""
        }

        // Runs only when remote settings gave no IP. A background thread asks a public echo
        // service for the address and keeps it only if it has the four dotted numbers form, so
        // IPv6 replies are ignored. globalIp can still be empty while the first requests are
        // built.
        if (globalIp.isEmpty()) {
            runCatching {
                Thread(
                    {
                        try {
                            URL("https://icanhazip.com/").readText().trim().also {
                                if (it.matches(Regex("^([0-9]+?\\.){3}([0-9]+)\$")))
                                    globalIp = it
                            }
                        } catch (e: Throwable) {
                            Logger.logException(
                                e,
                                "Call public API to find global IP"
                            )
                        }
                    }
                ).start()
            }.onFailure {
                Logger.logException(it, "Call public API to find global IP")
            }
        }
    }


    /**
     * Returns an empty object when no location is set; otherwise latitude, longitude and accuracy
     * are added with a fixed type of 1.
     */
    fun getLocationJson() = JSONObject().also {
        CAS.getTargetingOptions().location?.let { location ->
            it.put("lat", location.latitude)
                .put("lon", location.longitude)
                .put("accuracy", location.accuracy)
                .put("type", 1)
        }
    }

    /**
     * The year of birth is the current year minus age, e.g. age 25 gives the current year minus
     * 25; age 0 or below omits it. Gender 1 maps to "M" and 2 to "F", and any other value omits
     * the key.
     */
    fun getUserTargetingJson(): JSONObject  = JSONObject().also {
        val targetingOptions = CAS.getTargetingOptions()
        if (targetingOptions.age > 0)
            it.put("yob", Calendar.getInstance().get(Calendar.YEAR) - targetingOptions.age)

        when (targetingOptions.gender) {
            1 -> it.put("gender", "M")
            2 -> it.put("gender", "F")
        }
    }

    /**
     * Ad types 1, 2 and 4 read slots 0, 1 and 2 of the adapter's table, and other types return
     * 0.001 once an adapter is found. With no adapter or a non-positive value, it takes the AdMob
     * figure minus 0.01, e.g. 0.5 becomes 0.49; AdMob itself falls back to 0.001.
     */
    fun getEcpm(net: String, adType: Int): Double {
        AdapterManager.findAdapter(net)?.apply {
            val ecpm = when (adType) {
                1 -> adTypeECPM[0]
                2 -> adTypeECPM[1]
                4 -> adTypeECPM[2]
                else -> return 0.001
            }
            if (ecpm > 0) return ecpm.toDouble()
        }
        if (net == "AdMob") return 0.001
        return getEcpm("AdMob", adType) - 0.01
    }

    fun getNetworkType(context: Context): Int {
        val currTime = System.currentTimeMillis()
        // if current network was scanned within the last minute use it without rescan
        if (lastNetworkCheck > currTime - TIMEOUT_NETWORK_CHECK)
            return networkType

        return try {
            // The timestamp is set before the query, so a failed check is also reused for the next
            // minute.
            lastNetworkCheck = currTime
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            // Wi-Fi gives 2. Otherwise the cellular type maps to 4 for GPRS/EDGE-class types, 5
            // for HSPA/EVDO/UMTS-class types, 6 for LTE and 3 for anything else. No active network
            // throws and ends up as 0.
            if (connectivity.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                networkType = 2
                2
            } else {
                val telephonyManager = context.getSystemService(
                    Context.TELEPHONY_SERVICE
                ) as TelephonyManager
                networkType = when (telephonyManager.networkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_IDEN -> 4
                    TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_UMTS -> 5
                    TelephonyManager.NETWORK_TYPE_LTE -> 6
                    else -> 3
                }
                networkType
            }
        } catch (e: Exception) {
            Logger.logException(e, "Get network class")
            networkType = 0
            0
        }
    }

    /**
     * Returns 5 for an extra-large layout at one of the listed densities and 4 for any other
     * screen. A failure reading the configuration keeps the current screenType, and a failure
     * reading the display metrics gives 1.
     */
    private fun detectScreenType(context: Context): Int {
        return try {
            context.resources.displayMetrics.let { metrics ->
                try {
                    if (context.resources.configuration.screenLayout and
                        Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
                        && (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                                || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH
                                )
                    ) 5
                    else 4

                } catch (e: Throwable) {
                    Logger.logException(e, "Get Screen config metrics")
                    screenType
                }
            }
        } catch (e: Throwable) {
            Logger.logException(e, "Get Display metrics")
            1
        }
    }

    /**
     * Empty when the adapter is missing, reports null or throws.
     */
    fun getAdapterVersion(net: String): String = runCatching {
        AdapterManager.findAdapter(net)?.versionAndVerify
    }.getOrNull() ?: ""

    /**
     * 1 when the write permission is granted; 0 when it is denied or the check throws.
     */
    fun hasStoragePermission(context: Context): Int = try {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) 1
        else 0
    } catch (e: Throwable) {
        Logger.logException(
            e, "Check External storage permission"
        )
        0
    }

    /**
     * Scans seats and their bids in order and returns the first bid whose impid equals auctionId.
     * The seat ID comes from the enclosing seat, while bidid and cur come from the top level, with
     * currency defaulting to "USD". No match gives null; a missing array or bad JSON is logged and
     * also gives null.
     */
    fun createBidResponse(obj: JSONObject, auctionId: String): BidResponse? {
        try {
            val seatbid = obj.getJSONArray("seatbid")
            for (i in 0 until seatbid.length()) {
                val seat = seatbid.getJSONObject(i)
                val bidArr = seat.getJSONArray("bid")
                for (b in 0 until bidArr.length()) {
                    val bid = bidArr.getJSONObject(b)
                    if (bid.optString("impid") == auctionId)
                        return BidResponse(
                            obj = bid,
                            seatId = seat.optString("seat"),
                            bidId = obj.optString("bidid"),
                            currency = obj.optString("cur", "USD")
                        )
                }
            }
        } catch (e: Exception) {
            Logger.logException(
                e,
                "Create bid response"
            )
        }
        return null
    }

    fun applyAuctionMacros(
        url: String, clearPriceCpm: Double,
        lossCode: Int, response: BidResponse
    ): String {
        // AUCTION_ID and AUCTION_IMP_ID both take the bid's impid, and a missing bid object leaves
        // them empty.
        val impId = response.obj?.optString("impid") ?: ""
        return url.replace("\${AUCTION_ID}", impId)
            .replace("\${AUCTION_IMP_ID}", impId)
            .replace("\${AUCTION_BID_ID}", response.bidId)
            .replace("\${AUCTION_SEAT_ID}", response.seatId)
            .replace("\${AUCTION_AD_ID}", response.obj?.optString("adid") ?: "")
            .replace("\${AUCTION_CURRENCY}", response.currency)
            .replace("\${AUCTION_PRICE}", SettingsStorage.formatValue(clearPriceCpm))
            .replace(
                "\${AUCTION_MBR}",
                SettingsStorage.formatValue(clearPriceCpm / if (response.price < 0.00001) 1.0 else response.price)
            )
            .replace("\${AUCTION_LOSS}", java.lang.String.format(Locale.ENGLISH, "%d", lossCode))
    }


    /**
     * Builds size characters drawn with SecureRandom from the 36 characters a to z and 0 to 9;
     * size 0 gives an empty string.
     */
    fun generateRandomId(size: Int): String {
        val charset = ('a'..'z') + ('0'..'9')
        val random = SecureRandom()
        val bytes = ByteArray(size)
        random.nextBytes(bytes)

        return StringBuilder(size + 1).apply {
            repeat(size) {
                this.append(charset[random.nextInt(charset.size)])
            }
        }.toString()
    }

    /**
     * Skipped when taggedAudience is 1, and a stored ID is reused. Otherwise Play services is
     * queried; if its class is absent, Class.forName throws and only a warning is logged. The ID
     * is kept and stored only when limit ad tracking is off.
     */
    private fun fetchAdvertisingId(context: Context) {
        try {
            if (CAS.settings.taggedAudience == 1) return
            advId = SettingsStorage.loadString("advID")
            if (advId.isNotEmpty()) return

            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (!adInfo.isLimitAdTrackingEnabled) {
                adInfo.id?.let { id ->
                    advId = id
                    SettingsStorage.preferences?.edit()?.putString("advID", id)?.apply()
                }
            }
        } catch (e: Throwable) {
            Logger.w("Google Advertising ID is not available in this device.")
        }
    }

}
