/*
 * Callback that passes one boolean saying whether the user is subscribed.
 */
package com.almefen.gps

interface isUserSubscribedListener {
    fun isUserSubscribed(isUserSubscribed:Boolean)
}
