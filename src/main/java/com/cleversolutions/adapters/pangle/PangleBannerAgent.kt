/*
 * Loads and renders one Pangle express banner for the banner slot. requestAd asks for a 300x250 or
 * 320x50 slot. onNativeExpressAdLoad keeps the first ad returned and starts rendering it, and only
 * onRenderSuccess publishes the view and reports the load. Load errors and render errors go
 * through different failure paths.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.MediationBannerAgent

internal class PangleBannerAgent(private val codeId: String, private val bidToken: String?)
    : MediationBannerAgent(), TTAdNative.NativeExpressAdListener,
        TTNativeExpressAd.AdInteractionListener {

    private var adView: View? = null
    private var ad: TTNativeExpressAd? = null

    /**
     * Destroys the held ad through destroyMainThread before dropping both references.
     */
    override fun disposeAd() {
        super.disposeAd()
        destroyMainThread(ad)
        ad = null
        adView = null
    }

    /**
     * Only a TTNativeExpressAd target is destroyed; any other target is ignored.
     */
    override fun onDestroyMainThread(target: Any) {
        (target as? TTNativeExpressAd)?.destroy()
    }

    override val creativeIdentifier: String get() {
        return codeId
    }

    override val versionInfo: String get() {
        return TTAdSdk.getAdManager().sdkVersion
    }

    override val view: View? get() {
        return adView
    }

    override fun requestAd() {
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                .setAdCount(1)
                .withBid(bidToken)
        // Size index 2 requests the rectangle size; every other index uses 320x50.
        if (loadedSizeIndex == 2) { // Rectangle
            adSlot.setExpressViewAcceptedSize(300f, 250f)
        } else { // Banner 320x50
            adSlot.setExpressViewAcceptedSize(320f, 50f)
        }
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(adSlot.build(), this)
    }

    override fun onAdDismiss() {
    }

    override fun onAdShow(view: View?, type: Int) {
    }

    override fun onAdClicked(view: View?, type: Int) {
        onAdClicked()
    }

    override fun onError(code: Int, message: String?) {
        // Reports the SDK message together with its code. Code -16 passes 5f as the second
        // argument and every other code passes -1f.
        onAdFailedToLoad("$message Code: $code", if (code == -16) 5f else -1f)
    }

    override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
        // A null or empty list returns without reporting either a load or a failure.
        if (list.isNullOrEmpty()) return
        // Any ad held from an earlier load is destroyed before the first ad in the list replaces
        // it.
        destroyMainThread(ad)
        ad = list[0]
        list[0].render()
        list[0].setExpressInteractionListener(this)
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        PangleErrorHandler.handleError(this, code, message)
    }

    override fun onRenderSuccess(view: View, width: Float, height: Float) {
        adView = view
        onAdLoaded()
    }
}
