/*
 * Single callback that reports a string together with an int type code.
 */
package com.almefen.gps.listeners;

public interface PermissionListener {
   void  onPermissionCallback(String str, int type);
}
