/*
 * Builds a bid request for one ad tag, posts it, and turns the reply into either a usable bid or a
 * failure. initAgent maps the type to an agent: 1 is banner, 2 interstitial, 4 rewarded, and any
 * other type throws NotImplementedError. bid writes the whole JSON body through one JSONStringer,
 * and the BidRequest helpers add their fields to whichever object is open at that moment, so every
 * open call needs a matching close. After a win, sendWinNotice stores a billing URL and
 * fireWinNotice sends it at most once.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.my.target.common.MyTargetManager
import java.util.UUID
import org.json.JSONObject
import org.json.JSONStringer

internal class MyTargetBiddingUnit(type: Int, data: MediationInfo, private val tagId: Int,
                                   private val adSize: AdSize?, private val adapter: MyTargetAdapter
) : BiddingUnit(type, data, true) {

    /**
     * Billing URL for the current win. bid and fireWinNotice both clear it, so one auction sends
     * at most one win notice.
     */
    private var winUrl: String? = null

    override fun initAgent(): MediationAgent {
        return when (type) {
            1 -> MyTargetBannerAgent(tagId, this)
            2 -> MyTargetInterstitialAgent(tagId, this)
            4 -> MyTargetRewardedAgent(tagId, this)
            else -> throw NotImplementedError()
        }
    }

    override fun bid(request: BidRequest) {
        // No body is built without a user IP. The unit reports failure and returns early.
        if (!request.isValidUserIP()) {
            onBidRequestFailed("Ip Address can not be null")
            return
        }
        val buyerUid = MyTargetManager.getBidderToken(request.context)
        // Clears the previous auction's win URL before a new auction id is drawn, so fireWinNotice
        // cannot bill an old bid.
        winUrl = null
        auctionId = UUID.randomUUID().toString()
        // One random auction id serves as the request id, the impression id and the companion ad
        // id.
        val body = JSONStringer().`object`()
            .key("id").value(auctionId)
            .key("imp").array().`object`()
            .key("id").value(auctionId)
            .key("tagid").value(tagId.toString())
        request.appendImpInfo(body)
        // With no ad size, the request is full screen: a video impression, plus a banner for
        // interstitials, in place of a sized banner.
        if (adSize?.height == null) {
            // Interstitial also offers a banner impression
            if (type == 2) {
                body.key("banner").`object`()
                    .key("pos").value(7L)
                request.appendScreenSizeDP(body)
                body.endObject()
                body.key("instl").value(1L)
            }
            body.key("video").`object`()
            request.appendScreenSizeDP(body)
            body.key("mimes").array()
                .value("video/mp4")
                .endArray()
                .key("minduration").value(5L)
                .key("maxduration").value(60L)
                .key("protocols").array()
                .value(3L)
                .value(4L)
                .endArray()
            // Rewarded video is not skippable
            if(type == 4) {
                body.key("skip").value(0L)
            }
            else {
                body.key("skip").value(1L)
            }
            body.key("pos").value(7L)
                .key("companionad").array().`object`()
                .key("id").value(auctionId)
                .key("btype").array().value(4L)
                .endArray()
                .key("pos").value(4L)
                .endObject()
                .endArray()
                .endObject()
        } else {
            body.key("banner").`object`()
            // Chooses the largest fixed slot the height allows. A height of 250 or more gives
            // 300x250, 90 to 249 gives 728x90, and anything lower gives 320x50. For example, a
            // height of 100 yields 728x90.
            when {
                adSize.height > 249 -> body.key("h").value(250L).key("w").value(300L)
                adSize.height > 89 -> body.key("h").value(90L).key("w").value(728L)
                else -> body.key("h").value(50L).key("w").value(320L)
            }
            body.endObject()
        }
        // Closes the impression and the imp array. Each append helper below writes into the object
        // opened just before it.
        body.endObject()
            .endArray()
            .key("app").`object`()
            .key("id").value(adapter.appID)
        request.appendAppInfo(body)
        body.endObject()
            .key("device").`object`()
        request.appendDeviceInfo(body)
        body.endObject()
            .key("regs").`object`()
        request.appendRegsInfo(body)
        body.endObject()
            .key("user").`object`()
            .key("id").value(request.advertId)
            .key("ext").`object`()
            .key("buyeruid").value(buyerUid)
            .endObject()
        request.appendUserInfo(body)
        body.endObject()
            .key("ext").`object`()
            .key("pid").value(adapter.getSspId())
            .endObject()
        request.appendBodyInfo(body)
        body.endObject()
        processPOSTRequest("https://ad.mail.ru/api/bid", body.toString())
    }

    override fun getAdMarkup(): String? {
        // The bid id is returned as the ad markup, which is why onBidResponse rejects a bid whose
        // id is empty.
        return getBid()?.id
    }

    override fun onBidResponse(response: JSONObject) {
        updateBid(response)
        // With no bid, the nbr reason becomes the message, and optInt gives 0 when nbr is absent.
        // Only a bid that has a non-empty id reaches the base handler.
        val error = if (getBid() == null) {
            val reason = response.optInt("nbr")
            BiddingError(0, getNoBidReasonMessage(reason), response)
        } else if (getBid()?.id.isNullOrEmpty()) {
            BiddingError(0, "Bid ID is empty", response)
        } else {
            super.onBidResponse(response)
            return
        }
        onBidRequestFailed(error)
    }

    override fun sendWinNotice(price: Double, listener: BiddingResponseListener) {
        // Builds the billing URL from the clearing price before the base class handles the win. It
        // stays null when no bid is held.
        winUrl = getBid()?.createBillingUrl(price)
        super.sendWinNotice(price, listener)
    }

    fun fireWinNotice() {
        // Reads the field and clears it before sending, so repeated calls issue only one GET.
        val winUrl = winUrl ?: return
        this.winUrl = null
        processGETRequest(winUrl, null)
    }
}
