/*
 * Two-outcome callback, ok or cancel, with no data passed back.
 */
package com.almefen.gps.listeners;

public interface DialogListener {
    void ok();

    void cancel();
}
