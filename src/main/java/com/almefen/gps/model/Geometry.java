package com.almefen.gps.model;

/**
 * The geometry of a Results entry; nothing reads into it.
 */
public class Geometry {
}
