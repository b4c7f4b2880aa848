package com.almefen.gps.model;

/**
 * One address component of a Results entry; nothing reads into it.
 */
public class Address_components {
}
