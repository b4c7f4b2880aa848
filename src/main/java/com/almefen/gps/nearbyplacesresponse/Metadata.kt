/*
 * Declares an empty class that carries no fields or behavior.
 */
package com.almefen.gps.nearbyplacesresponse

class Metadata {
}
