// One named place from stubs/host/places.json, the shared data behind the stand-in search and weather servers.
package com.almefen.gps.host.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

record Place(String id, String category, String name, double lng, double lat,
             String address, String postcode, String city, String country, String countryCode, String countryCode3) {

    /** "London WC2N 5DN, United Kingdom": everything after the street line. */
    String placeFormatted() { return city + " " + postcode + ", " + country; }

    String fullAddress() { return address + ", " + placeFormatted(); }

    double metresTo(double lng2, double lat2) { return metres(lng, lat, lng2, lat2); }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Reads the data file: system property stubs.places, else stubs/host/places.json under the
     * working directory, else the classpath resource /places.json.
     */
    static List<Place> load() throws IOException {
        String text;
        String prop = System.getProperty("stubs.places");
        Path rel = Path.of("stubs", "host", "places.json");
        if (prop != null && !prop.isBlank()) text = Files.readString(Path.of(prop));
        else if (Files.isRegularFile(rel)) text = Files.readString(rel);
        else try (InputStream in = Place.class.getResourceAsStream("/places.json")) {
            if (in == null) throw new IOException("places.json not found (set -Dstubs.places=<file>)");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<?, ?> root = (Map<?, ?>) Json.parse(text);
        String city = (String) root.get("city"), country = (String) root.get("country");
        String code = (String) root.get("country_code"), code3 = (String) root.get("country_code_alpha_3");
        List<Place> out = new ArrayList<>();
        for (Object o : (List<?>) root.get("places")) {
            Map<?, ?> p = (Map<?, ?>) o;
            out.add(new Place("stub.poi." + (out.size() + 1), (String) p.get("category"), (String) p.get("name"),
                    (Double) p.get("lng"), (Double) p.get("lat"), (String) p.get("address"), (String) p.get("postcode"),
                    p.get("city") != null ? (String) p.get("city") : city, country, code, code3));
        }
        return out;
    }
}
