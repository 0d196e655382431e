package com.cleversolutions.internal.bidding

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.internal.mediation.AdapterManager
import com.cleversolutions.internal.mediation.RequestTimeoutTask
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONStringer

/**
 * Supplies the fields of an OpenRTB-style bid request. Each append method writes keys into a JSON
 * object that the caller has already opened, and returns the same stringer.
 */
internal class BidRequestBuilder(override val context: Context)
    : RequestTimeoutTask(), BidRequest {

    override var floor = 0.0

    override val adSettings: AdsSettings
        get() = CAS.settings

    override val advertId: String
        get() = DeviceInfo.advId

    /**
     * Locale.ENGLISH keeps the decimal separator a dot on any device locale. At most two decimals
     * are kept and zeros are trimmed, so 1.234 gives "1.23" and 2.0 gives "2".
     */
    override val floorStr: String
        get() = DecimalFormat(
                "#.##",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        ).format(floor)

    override fun isValidUserIP(): Boolean {
        return DeviceInfo.globalIp.isNotEmpty()
    }

    private var displayMetrics = DisplayMetrics()

    /**
     * A zero width marks the cached metrics as not loaded yet. A failed load keeps the zeroed
     * metrics, and the next call tries again.
     */
    private fun getDisplayMetrics(): DisplayMetrics {
        if (displayMetrics.widthPixels == 0)
            try {
                displayMetrics = context.resources.displayMetrics
            } catch (t: Throwable) {
                Log.e("CAS", "Catch Get display metrics failed:${t.javaClass.name}", t)
            }
        return displayMetrics
    }

    /**
     * Starts the request timeout for the unit and asks the unit to bid.
     * @param unit Any unit like your implementation who need bid data include into this request.
     * @param floor Minimal allowed CPM value. Use zero if this field not supported or not used.
     */
    fun requestBid(unit: BiddingUnit, floor: Double) {
        // The floor is stored before the unit bids, so floor and floorStr read inside bid() return
        // the new value. The timeout is started before bid() so that it covers the bid call.
        this.floor = floor
        start(unit, 5L)
        unit.bid(this)
    }

    /**
     * Appends currency, time limit and test mode fields to the request body.
     */
    override fun appendBodyInfo(source: JSONStringer): JSONStringer {
        // currency
        source.key("cur").array()
                .value("USD")
                .endArray()

        // enter TMax allowed time for extensions request
        source.key("tmax").value(2000)

        // testMode is compared with true so that both null and false leave out "test".
        AdapterManager.apply {
            // Mode on test data from mediation SDK off/on
            if (testMode == true)
                source.key("test").value(1L)
        }
        return source
    }

    /**
     * Instance JSON include "app" info fields to current request state.
     */
    override fun appendAppInfo(source: JSONStringer): JSONStringer {
        val appContext = context.applicationContext
        val bundleId = appContext.packageName

        // enter application package name
        source.key("bundle").value(bundleId)
        // enter applicaiton link in Play Market
        source.key("storeurl").value("https://play.google.com/store/apps/details?id=$bundleId")

        // enter that application has a privacy policy
        source.key("privacypolicy").value(1L)

        DeviceInfo.apply {
            // enter applicaiton name
            if (appName.isNotEmpty())
                source.key("name").value(appName)

            // enter external applicaiton version name
            if (appVersion.isNotEmpty())
                source.key("ver").value(appVersion)
        }
        return source
    }

    /**
     * Instance JSON include "device" info fields to current request state.
     */
    override fun appendDeviceInfo(source: JSONStringer): JSONStringer {
        // The geo object is always opened and closed here. With no location and no country it is
        // written as an empty {}.
        source.key("geo").`object`()
        val location = CAS.getTargetingOptions().location
        if (location != null) {
            // enter latitude from last know location
            source.key("lat").value(location.latitude)

            // enter longitude from last know location
            source.key("lon").value(location.longitude)

            // enter accuracy in meters for location
            source.key("accuracy").value(location.accuracy)

            //enter type of the location to GPS lication data
            source.key("type").value(1L)
        }

        // enter the country of the device
        if (DeviceInfo.country.isNotEmpty())
            source.key("country").value(DeviceInfo.country)

        // The geo object must be closed before any device-level key is written.
        source.endObject()

        // enter device full User Agent
        source.key("ua").value(DeviceInfo.userAgent)

        // enter standard "Do Not Track" flag as set in the device settings: False allow tracking
        source.key("dnt").value(0L)

        // enter "Limit Ad Tracking" signal commercially endorsed (e.g., iOS, Android):  False is tracking unrestricted
        source.key("lmt").value(0L)

        // enter global device IP address
        source.key("ip").value(DeviceInfo.globalIp)

        // enter advertiser id using platfrom identifier for advertising services
        if (advertId.isNotEmpty())
            source.key("ifa").value(advertId)

        // enter device type
        source.key("devicetype").value(DeviceInfo.screenType)

        // enter manufacturer name
        source.key("make").value(Build.BRAND)

        // enter model name
        source.key("model").value(Build.MODEL)

        // enter OS name
        source.key("os").value("Android")

        // enter OS version
        source.key("osv").value(Build.VERSION.RELEASE)

        // enter language in ISO-639-1-alpha-2
        source.key("language").value(Locale.getDefault().language)

        // enter Internet Service Provider name
        source.key("carrier").value(DeviceInfo.operatorName)

        // enter network connection type
        source.key("connectiontype").value(DeviceInfo.getNetworkType(context))

        // calculate actual screen height and width
        val displayMetrics = getDisplayMetrics()

        // enter the width of the device screen in pixels
        source.key("w").value(displayMetrics.widthPixels)

        // enter the height of the device screen in pixels
        source.key("h").value(displayMetrics.heightPixels)
        return source
    }

    /**
     * Writes the same "w" and "h" keys as appendDeviceInfo, but in DP instead of pixels.
     */
    override fun appendScreenSizeDP(source: JSONStringer): JSONStringer {
        // calculate actual screen height and width
        val displayMetrics = getDisplayMetrics()

        // A zero density would divide by zero, so in that case both keys are left out. For
        // example, 1080 px at density 2.75 is 392.7, which rounds to 393 dp.
        if (displayMetrics.density > 0f) {
            // enter the width of the device screen in DP
            source.key("w").value((displayMetrics.widthPixels / displayMetrics.density).roundToInt())

            // enter the height of the device screen in DP
            source.key("h").value((displayMetrics.heightPixels / displayMetrics.density).roundToInt())
        }
        return source
    }

    /**
     * Instance JSON include "user" info fields to current request state.
     */
    override fun appendUserInfo(source: JSONStringer): JSONStringer {
        CAS.getTargetingOptions().apply {
            // enter the gender of the user: M male, F female
            if (gender == 1)
                source.key("gender").value("M")
            else if (gender == 2)
                source.key("gender").value("F")

            // enter the user birthdayyear
            if (age > 0) {
                try {
                    // This is the current year minus the age, so the result can be one year off
                    // depending on the birthday.
                    val yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - age
                    source.key("yob").value(yearOfBirth)
                } catch (t: Throwable) {
                    Log.e("CAS", "Catch Calculate User year of birth failed:${t.javaClass.name}", t)
                }
            }
        }

        source.key("ext").`object`()
        // enter marking consent for use user data in ad targeting
        when (adSettings.userConsent) {
            // With userConsent 0 no consent is written, but "ext" is still emitted as an empty
            // object.
            0 -> {
            }
            1 -> {
                source.key("consent").value(1L)
            }
            2 -> {
                source.key("consent").value(0L)
            }
        }
        source.endObject()
        return source
    }

    /**
     * Instance JSON include "regs" info fields to current request state.
     */
    override fun appendRegsInfo(source: JSONStringer): JSONStringer {
        // enter applied restriction on tagged_for_child
        when (adSettings.taggedAudience) {
            // Any other taggedAudience value leaves out "coppa".
            1 -> source.key("coppa").value(1L)
            2 -> source.key("coppa").value(0L)
        }

        // enter field ext for another field from extension request
        source.key("ext").`object`()

        // enter GDPR if EEA user marking consent
        if (adSettings.userConsent != 0)
            // Both consent given (1) and consent denied (2) mean GDPR applies, so any nonzero
            // value sets gdpr to 1.
            source.key("gdpr").value(1L)

        // enter IAB CCPA string of definite CCPA agree or disagree with consent
        source.key("us_privacy")
        // The key is already written, so every branch must write a value; the else branch
        // guarantees this. The IAB US privacy strings used are "1YY-" (notice given, opted out),
        // "1YN-" (notice given, not opted out) and "1---" (not applicable).
        when (adSettings.ccpaStatus) {
            1 -> source.value("1YY-")
            2 -> source.value("1YN-")
            else -> source.value("1---")
        }

        source.endObject()
        return source
    }

    /**
     * Instance JSON include "imp" info fields to current request state.
     */
    override fun appendImpInfo(source: JSONStringer): JSONStringer {
        // enter floor price for this request
        source.key("bidfloor").value(floor)

        // enter floor price currency
        source.key("bidfloorcur").value("USD")

        // enter request require secure connection for witin traffic
        source.key("secure").value(DeviceInfo.cleartextTraffic)

        return source
    }

}
