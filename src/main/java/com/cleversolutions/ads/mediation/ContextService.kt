package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context

interface ContextService {
    /** The application context. */
    val context: Context

    /** The current activity, else [android.content.ActivityNotFoundException]. */
    val activity: Activity
}
