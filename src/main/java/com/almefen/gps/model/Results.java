/*
 * Holds one result's geometry, address parts, formatted address, types and place id, with getters
 * for the first three. The class itself never assigns any of these fields.
 */
package com.almefen.gps.model;

public class Results {
    private Geometry geometry;
    private Address_components[] address_components;
    private String formatted_address;
    private String[] types;
    private String place_id;

    public Geometry getGeometry() {
        return geometry;
    }

    public Address_components[] getAddress_components() {
        return address_components;
    }

    public String getFormatted_address() {
        return formatted_address;
    }
}
