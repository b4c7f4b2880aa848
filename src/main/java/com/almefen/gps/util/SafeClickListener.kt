package com.almefen.gps.util

import android.os.SystemClock
import android.view.View

/**
 * Like setOnClickListener, but a click that comes within [interval] ms of the last handled one is dropped, so a
 * double tap runs the action once.
 */
fun View.setSafeOnClickListener(interval: Long = 1000L, onSafeClick: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < interval) return@setOnClickListener
        lastClickTime = now
        onSafeClick(view)
    }
}
