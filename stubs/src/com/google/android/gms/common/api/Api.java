// Stand-in for Google Play services' Api key (play-services-base), which cannot be had here: it only names an API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
