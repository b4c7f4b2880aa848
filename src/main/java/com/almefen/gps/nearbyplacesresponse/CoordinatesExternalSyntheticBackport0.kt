/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package com.almefen.gps.nearbyplacesresponse

class `Coordinates$$ExternalSyntheticBackport0` {

}
