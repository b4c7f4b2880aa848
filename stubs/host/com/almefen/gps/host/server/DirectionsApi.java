// Stand-in for the Mapbox Directions API (v5), for local runs and tests; not the real service. The route is a
// plain grid path computed from the two points: origin -> corner (destination's lng, origin's lat) -> destination.
package com.almefen.gps.host.server;

import com.almefen.gps.host.server.StubServers.Reply;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DirectionsApi {
    private static final String PREFIX = "/directions/v5/mapbox/";
    /** Speed in m/s and weight name for each profile. */
    private static final Map<String, Double> SPEED = Map.of("driving", 13.9, "driving-traffic", 11.1, "cycling", 4.2, "walking", 1.4);
    private static final Map<String, String> WEIGHT = Map.of("driving", "auto", "driving-traffic", "auto", "cycling", "cyclability", "walking", "pedestrian");

    /** GET /directions/v5/mapbox/{profile}/{lng},{lat};{lng},{lat} (comma and semicolon may arrive encoded). */
    Reply handle(String path, Map<String, String> q) {
        String[] parts = path.substring(PREFIX.length()).split("/", -1);
        if (parts.length != 2 || !SPEED.containsKey(parts[0]))
            return error(404, "ProfileNotFound", "Profile not found");
        String profile = parts[0];
        String coords = parts[1].endsWith(".json") ? parts[1].substring(0, parts[1].length() - 5) : parts[1];
        String[] pts = coords.split(";", -1);
        double[] from = pts.length == 2 ? StubServers.lngLat(pts[0]) : null, to = pts.length == 2 ? StubServers.lngLat(pts[1]) : null;
        if (from == null || to == null)
            return error(422, "InvalidInput", "Coordinates must be two valid {lng},{lat} pairs separated by ';'");
        boolean imperial = "imperial".equals(q.get("voice_units"));
        return Reply.ok(route(profile, from, to, imperial));
    }

    private static Reply error(int status, String code, String message) {
        return new Reply(status, Json.obj("routes", Json.arr(), "code", code, "message", message));
    }

    private Map<String, Object> route(String profile, double[] from, double[] to, boolean imperial) {
        double speed = SPEED.get(profile);
        double[] corner = {to[0], from[1]};
        // Straight legs of the grid path, leaving out any that are (nearly) zero long.
        List<double[][]> legs = new ArrayList<>();
        for (double[][] leg : new double[][][] {{from, corner}, {corner, to}})
            if (metres(leg[0], leg[1]) >= 1) legs.add(leg);
        if (legs.isEmpty()) legs.add(new double[][] {from, to});

        List<Object> steps = new ArrayList<>(), line = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < legs.size(); i++) {
            double[] a = legs.get(i)[0], b = legs.get(i)[1];
            double d = metres(a, b);
            String type = i == 0 ? "depart" : "turn", modifier = i == 0 ? "straight" : turn(legs.get(i - 1)[0], a, b);
            String text = i == 0 ? "Head " + compass(a, b) : "Turn " + modifier;
            boolean last = i == legs.size() - 1;
            List<Object> voices = Json.arr(voice(d, text + (i == 0 ? " for " : ", then continue for ") + say(d, imperial)));
            if (d > 250) voices.add(voice(100, "In " + say(100, imperial) + ", " + (last ? "you will arrive at your destination"
                    : "turn " + turn(a, b, legs.get(i + 1)[1]))));
            List<Object> pts = points(a, b);
            if (line.isEmpty()) line.addAll(pts); else line.addAll(pts.subList(1, pts.size()));
            steps.add(step(pts, d, d / speed, profile, a, bearing(i == 0 ? a : legs.get(i - 1)[0], a), bearing(a, b),
                    type, modifier, text, voices));
            total += d;
        }
        String arrive = "You have arrived at your destination";
        steps.add(step(Json.arr(lngLat(to), lngLat(to)), 0, 0, profile, to, bearing(legs.get(legs.size() - 1)[0], to), 0,
                "arrive", "straight", arrive, Json.arr(voice(0, arrive))));

        double distance = StubServers.round(total, 1), duration = StubServers.round(total / speed, 1);
        String summary = legs.size() > 1 ? "Head " + compass(from, corner) + ", then " + compass(corner, to) : "Head " + compass(from, to);
        Map<String, Object> leg = Json.obj("via_waypoints", Json.arr(), "weight", duration, "duration", duration,
                "steps", steps, "distance", distance, "summary", summary);
        Map<String, Object> route = Json.obj("weight_name", WEIGHT.get(profile), "weight", duration, "duration", duration,
                "distance", distance, "legs", Json.arr(leg), "geometry", lineString(line));
        return Json.obj("routes", Json.arr(route),
                "waypoints", Json.arr(Json.obj("distance", 0, "name", "", "location", lngLat(from)),
                        Json.obj("distance", 0, "name", "", "location", lngLat(to))),
                "code", "Ok");
    }

    private static Map<String, Object> step(List<Object> pts, double d, double seconds, String mode, double[] at,
                                            double bearingBefore, double bearingAfter, String type, String modifier,
                                            String text, List<Object> voices) {
        Map<String, Object> primary = Json.obj("text", text, "type", type, "modifier", modifier,
                "components", Json.arr(Json.obj("type", "text", "text", text)));
        double dist = StubServers.round(d, 1), dur = StubServers.round(seconds, 1);
        return Json.obj(
                "bannerInstructions", Json.arr(Json.obj("distanceAlongGeometry", dist, "primary", primary)),
                "voiceInstructions", voices,
                "maneuver", Json.obj("type", type, "modifier", modifier, "instruction", text, "location", lngLat(at),
                        "bearing_before", Math.round(bearingBefore), "bearing_after", Math.round(bearingAfter)),
                "name", "", "mode", mode.startsWith("driving") ? "driving" : mode,
                "duration", dur, "weight", dur, "distance", dist, "geometry", lineString(pts));
    }

    private static Map<String, Object> voice(double along, String text) {
        return Json.obj("distanceAlongGeometry", StubServers.round(along, 1), "announcement", text,
                "ssmlAnnouncement", "<speak><amazon:effect name=\"drc\"><prosody rate=\"1.08\">" + text + "</prosody></amazon:effect></speak>");
    }

    /** Points from a to b (both included) about every 100 m (sparser on very long legs: at most 1000 a leg). */
    private static List<Object> points(double[] a, double[] b) {
        int n = (int) Math.max(1, Math.min(1000, Math.ceil(metres(a, b) / 100)));
        List<Object> out = new ArrayList<>();
        for (int k = 0; k <= n; k++)
            out.add(lngLat(new double[] {a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n}));
        return out;
    }

    private static Map<String, Object> lineString(List<Object> coords) { return Json.obj("coordinates", coords, "type", "LineString"); }

    private static List<Object> lngLat(double[] p) { return Json.arr(StubServers.round(p[0], 6), StubServers.round(p[1], 6)); }

    private static double metres(double[] a, double[] b) { return Place.metres(a[0], a[1], b[0], b[1]); }

    /** Bearing in degrees (0 north, 90 east) of a grid leg, which runs along a meridian or a parallel. */
    private static double bearing(double[] a, double[] b) {
        if (a[0] == b[0] && a[1] == b[1]) return 0;
        return (Math.toDegrees(Math.atan2((b[0] - a[0]) * Math.cos(Math.toRadians(a[1])), b[1] - a[1])) + 360) % 360;
    }

    private static String compass(double[] a, double[] b) {
        return new String[] {"north", "east", "south", "west"}[(int) Math.round(bearing(a, b) / 90) % 4];
    }

    /** "left" or "right" for the turn at a when coming from p and going on to b (sign of the cross product). */
    private static String turn(double[] p, double[] a, double[] b) {
        return (a[0] - p[0]) * (b[1] - a[1]) - (a[1] - p[1]) * (b[0] - a[0]) > 0 ? "left" : "right";
    }

    /** Spoken distance: "350 meters" / "1.2 kilometers", or feet / miles with voice_units=imperial. */
    private static String say(double m, boolean imperial) {
        if (imperial) {
            double miles = m / 1609.344;
            return miles < 0.1 ? Math.max(50, Math.round(m * 3.28084 / 50) * 50) + " feet" : StubServers.round(miles, 1) + " miles";
        }
        return m < 1000 ? Math.round(m / 10) * 10 + " meters" : StubServers.round(m / 1000, 1) + " kilometers";
    }
}
