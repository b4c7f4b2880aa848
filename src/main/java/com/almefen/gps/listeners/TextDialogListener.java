/*
 * Ok/cancel callback in which ok also hands back one string.
 */
package com.almefen.gps.listeners;

public interface TextDialogListener {
    void ok(String str);

    void cancel();
}
