package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonySignalsListener
import com.cleversolutions.adapters.AdColonyAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

class AdColonyBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val zoneId: String,
    private val adapter: AdColonyAdapter,
    private val adSize: AdSize?
) : BiddingUnit(type, data, true) {

    override fun bid(request: BidRequest) {
        if (!request.isValidUserIP()) {
            onBidRequestFailed(BiddingError(0, "Ip Address can not be empty", null))
            return
        }
        AdColony.collectSignals(object : AdColonySignalsListener {
            override fun onSuccess(signalsData: String?) {
                postBidRequest(request, signalsData)
            }

            override fun onFailure() {
                postBidRequest(request, null)
            }
        })
    }

    private fun postBidRequest(
        request: BidRequest,
        signalsData: String?
    ) {
        CASHandler.post {
            sendBidRequest(request, signalsData)
        }
    }

    private fun sendBidRequest(request: BidRequest, signalsData: String?) {
        if (signalsData.isNullOrEmpty()) {
            onBidRequestFailed(BiddingError(0, "Collect signals failed", null))
            return
        }
        auctionId = UUID.randomUUID().toString()
        val content = JSONStringer()
        content.`object`().apply {
            key("id").value(auctionId)
            key("imp").array().`object`().apply {
                key("id").value(auctionId)
                key("displaymanagerver").value(AdColony.getSDKVersion())
                request.appendImpInfo(content)
                key("ext").`object`().apply {
                    key("adc_data").value(signalsData)
                    key("adc_zone_id").value(zoneId)
                    key("adc_app_id").value(adapter.appID)
                }.endObject()

                val height = adSize?.height
                if (height == null) {
                    if (type == 2) {
                        key("banner").`object`().apply {
                            key("pos").value(7)
                            request.appendScreenSizeDP(content)
                        }.endObject()
                        key("instl").value(1)
                    }
                    key("video").`object`().apply {
                        request.appendScreenSizeDP(content)
                        key("mimes").array().apply {
                            value("video/mp4")
                        }.endArray()
                        key("skip").value(1)
                        key("skipmin").value(6)
                        key("skipafter").value(5)
                        key("minduration").value(0)
                        key("maxduration").value(60)
                        key("linearity").value(1)
                    }.endObject()
                } else {
                    key("banner").`object`().apply {
                        when {
                            height > 249 -> {
                                key("h").value(250)
                                key("w").value(300)
                            }
                            height > 89 -> {
                                key("h").value(90)
                                key("w").value(728)
                            }
                            else -> {
                                key("h").value(50)
                                key("w").value(320)
                            }
                        }
                        key("mimes").array().apply {
                            value("text/html")
                            value("text/javascript")
                            value("image/gif")
                            value("image/png")
                            value("image/jpeg")
                        }.endArray()
                    }.endObject()
                }
            }.endObject().endArray()
            key("app").`object`().apply {
                key("id").value(adapter.appID)
                key("publisher").`object`().apply {
                    key("id").value(adapter.appPublisherId)
                }.endObject()
                request.appendAppInfo(content)
            }.endObject()
            key("device").`object`().also {
                request.appendDeviceInfo(content)
            }.endObject()
            key("regs").`object`().also {
                request.appendRegsInfo(content)
            }.endObject()
            key("user").`object`().also {
                request.appendUserInfo(content)
            }.endObject()

            key("at").value(2)
            key("displaymanagerver").value(AdColony.getSDKVersion())
            request.appendBodyInfo(content)
        }.endObject()
        processPOSTRequest("https://rtb.adcolony.com/bid_request?ssp_id=${adapter.sspId}", content.toString())
    }

    override fun initAgent(): MediationAgent {
        return when (type) {
            1 -> AdColonyBannerAgent(zoneId, getAdMarkup())
            2 -> AdColonyInterstitialAgent(zoneId, false, getAdMarkup())
            4 -> AdColonyInterstitialAgent(zoneId, true, getAdMarkup())
            else -> throw NotImplementedError()
        }
    }

    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        if (getBid() == null) {
            onBidRequestFailed(
                BiddingError(
                    0,
                    BiddingUnit.getNoBidReasonMessage(response.optInt("nbr")),
                    response
                )
            )
            return
        }
        super.onBidResponse(response)
    }

}
