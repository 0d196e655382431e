/*
 * Sorts a Mintegral error message into a bidding error code, checking the branches in order so the
 * first match wins. Null and the no-ad texts give 3 "No Fill", network texts give 2 "No
 * connection", the listed configuration errors give 6 with the raw text, and the rest give 0 with
 * the raw text. For example, "load no ad" gives 3, and "NETWORK EXCEPTION" gives 2.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BiddingError

// Maps a Mintegral load error message to a bidding error with a mediation error code
internal fun String?.toBiddingError(): BiddingError {
    return when {
        // A null message counts as No Fill, not as an unknown error.
        this == null -> BiddingError(3, "No Fill")

        // These are case-sensitive substring checks, so a message containing both a no-ad phrase
        // and a network phrase counts as No Fill.
        contains("no ads available can show")
        || contains("no ads available")
        || contains("no server ads available")
        || contains("no ads source")
        || contains("load no ad")
        || contains("EXCEPTION_RETURN_EMPTY") -> BiddingError(3, "No Fill")

        "init error" == this || contains("EXCEPTION_IV_RECALLNET_INVALIDATE") -> BiddingError(
            0, this
        )

        // The I/O phrase must match as a case-sensitive substring, while "network exception" must
        // be the whole message, in any case.
        contains("Network error,I/O exception")
                || equals("network exception", true) -> BiddingError(
            2,
            "No connection"
        )

        // These errors keep the raw SDK text under code 6, the code IronSource's adapter also uses
        // for configuration-like failures.
        contains("EXCEPTION_SIGN_ERROR")
                || contains("EXCEPTION_UNIT_NOT_FOUND")
                || contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP")
                || contains("EXCEPTION_UNIT_ADTYPE_ERROR")
                || contains("EXCEPTION_APP_NOT_FOUND") -> BiddingError(
            6,
            this
        )

        else -> BiddingError(0, this)
    }
}
