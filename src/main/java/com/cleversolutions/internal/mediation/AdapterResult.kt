/*
 * Builds a mediation adapter by reflection from a network name and records whether the name was
 * empty or its class was missing. create turns the name into an adapter class name, instantiates
 * it and wraps the outcome. mapNetworkName translates network names, returning null for some.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.internal.Logger
import java.util.Locale

internal class AdapterResult private constructor(
    val isEmpty: Boolean,
    val isNotFound: Boolean,
    val adapter: MediationAdapter?
) {
    companion object AdapterFactory {
        fun create(net: String): AdapterResult {
            // An empty name gives both isEmpty and isNotFound as true, with no adapter.
            if (net.isEmpty())
                return AdapterResult(true, true, null)

            var isNotFound = false
            val adapter = try {
                createAdapter(net)
            } catch (e: NoClassDefFoundError) {
                // A missing adapter class is flagged as not found rather than logged.
                isNotFound = true
                null
            } catch (e: ClassNotFoundException) {
                isNotFound = true
                null
            } catch (e: Throwable) {
                // Any other failure is logged and leaves isNotFound false, so a null adapter alone
                // does not tell which case occurred.
                Logger.d("Create [$net]: $e")
                null
            }
            return AdapterResult(false, isNotFound, adapter)
        }

        private fun createAdapter(netName: String): MediationAdapter? {
            // Only the first letter is uppercased, e.g. "unity" becomes
            // com.cleversolutions.adapters.UnityAdapter.
            val humanName = netName.capitalize(Locale.ENGLISH)
            val adapterName = "com.cleversolutions.adapters.${humanName}Adapter"
            val adapterClass = Class.forName(adapterName)
            val adapterInstance = adapterClass.newInstance()
            // A class that exists but is not a MediationAdapter yields null without setting
            // isNotFound.
            if (adapterInstance is MediationAdapter)
                return adapterInstance
            return null
        }

        /**
         * Names mapped to null have no adapter name here, and unlisted names pass through
         * unchanged.
         */
        fun mapNetworkName(net: String): String? = when (net) {
            "MAX" -> null
            "PSVTarget" -> "CrossPromo"
            "AdMob" -> "GoogleAds"
            "Facebook" -> "AudienceNetwork"
            "Yandex" -> "YandexAds"
            "Unity" -> "UnityAds"
            "FairBid" -> null
            else -> net
        }
    }
}
