package com.cleversolutions.ads.mediation

/**
 * A network entry without the id that its adapter needs.
 */
class NotFoundIDException(name: String = "Id") : Exception("$name not found in the mediation settings")
