// Stand-in for the Mapbox Search Box category endpoint and a forward-geocoding endpoint for the Search SDK
// replacement, answered from places.json; for local runs and tests, not the real service.
package com.almefen.gps.host.server;

import com.almefen.gps.host.server.StubServers.Reply;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Answers every request without looking for an access_token, unlike the Mapbox APIs, which turn
 * away a request that lacks a valid token with status 401.
 */
final class SearchApi {
    private static final String PREFIX = "/search/searchbox/v1/category/";
    private final List<Place> places;

    SearchApi(List<Place> places) { this.places = places; }

    /** GET /search/searchbox/v1/category/{category_id}?proximity=lng,lat&limit=N (default 10, at most 25). */
    Reply category(String path, Map<String, String> q) {
        String id = path.substring(PREFIX.length()).replaceAll("/+$", "");
        if (id.isEmpty() || id.contains("/")) return new Reply(404, Json.obj("message", "Not Found"));
        return Reply.ok(features(p -> p.category().equalsIgnoreCase(id), q));
    }

    /** GET /search/v1/forward?q=text&proximity=lng,lat&limit=N: places whose name or address contain the text. */
    Reply forward(String path, Map<String, String> q) {
        if (!path.equals("/search/v1/forward") && !path.equals("/search/v1/forward/"))
            return new Reply(404, Json.obj("message", "Not Found"));
        String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return new Reply(400, Json.obj("message", "Query parameter q is required"));
        return Reply.ok(features(p -> p.name().toLowerCase(Locale.ROOT).contains(text)
                || p.fullAddress().toLowerCase(Locale.ROOT).contains(text), q));
    }

    /** Matching places, nearest to the proximity point first (file order without one), at most limit. */
    private Map<String, Object> features(Predicate<Place> match, Map<String, String> q) {
        double[] near = StubServers.lngLat(q.get("proximity"));
        int limit = StubServers.intParam(q, "limit", 10, 1, 25);
        List<Place> found = new ArrayList<>(places.stream().filter(match).toList());
        if (near != null) found.sort(Comparator.comparingDouble(p -> p.metresTo(near[0], near[1])));
        List<Object> features = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(limit, found.size()))) features.add(feature(p, near));
        return Json.obj("type", "FeatureCollection", "features", features,
                "attribution", "Stand-in data from stubs/host/places.json");
    }

    private static Map<String, Object> feature(Place p, double[] near) {
        String number = p.address().matches("^\\d\\w*\\s.*") ? p.address().split("\\s", 2)[0] : "";
        String street = number.isEmpty() ? p.address() : p.address().substring(number.length()).trim();
        Map<String, Object> props = Json.obj(
                "name", p.name(),
                "mapbox_id", p.id(),
                "feature_type", "poi",
                "address", p.address(),
                "full_address", p.fullAddress(),
                "place_formatted", p.placeFormatted(),
                "context", Json.obj(
                        "country", Json.obj("name", p.country(), "country_code", p.countryCode(),
                                "country_code_alpha_3", p.countryCode3()),
                        "postcode", Json.obj("id", p.id() + ".postcode", "name", p.postcode()),
                        "place", Json.obj("id", p.id() + ".place", "name", p.city()),
                        "locality", Json.obj("id", p.id() + ".locality", "name", p.city()),
                        "street", Json.obj("id", p.id() + ".street", "name", street),
                        "address", Json.obj("id", p.id() + ".address", "name", p.address(),
                                "address_number", number, "street_name", street)),
                "coordinates", Json.obj("latitude", p.lat(), "longitude", p.lng(), "routable_points", Json.arr()),
                "language", "en",
                "maki", p.category(),
                "poi_category", Json.arr(p.category().replace('_', ' ')),
                "poi_category_ids", Json.arr(p.category()),
                "external_ids", Json.obj(),
                "metadata", Json.obj());
        if (near != null) props.put("distance", Math.round(p.metresTo(near[0], near[1])));
        return Json.obj("type", "Feature",
                "geometry", Json.obj("coordinates", Json.arr(p.lng(), p.lat()), "type", "Point"),
                "properties", props);
    }
}
