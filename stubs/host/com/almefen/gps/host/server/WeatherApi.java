// Stand-in for the OpenWeatherMap 2.5 API (current weather, 3-hourly and daily forecast), for local runs and tests;
// not the real service. Sunrise/sunset follow the standard sunrise equation; temperature and sky are a plain
// formula of latitude, date and hour; the place name is the city of the nearest place in places.json.
package com.almefen.gps.host.server;

import com.almefen.gps.host.server.StubServers.Reply;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class WeatherApi {
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final List<Place> places;

    WeatherApi(List<Place> places) { this.places = places; }

    /** GET /data/2.5/weather, /data/2.5/forecast, /data/2.5/forecast/daily with lat, lon, APPID, units (and cnt). */
    Reply handle(String path, Map<String, String> q) {
        String kind = path.replaceAll("/+$", "").substring("/data/2.5/".length());
        if (!List.of("weather", "forecast", "forecast/daily").contains(kind))
            return new Reply(404, Json.obj("cod", "404", "message", "Internal error"));
        // Any non-blank APPID or appid is accepted here, whereas OpenWeatherMap itself answers 401
        // for a key it does not recognise.
        String appId = q.getOrDefault("APPID", q.get("appid"));
        if (appId == null || appId.isBlank())
            return new Reply(401, Json.obj("cod", 401, "message",
                    "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
        if (q.get("lat") == null || q.get("lon") == null)
            return new Reply(400, Json.obj("cod", "400", "message", "Nothing to geocode"));
        double lat, lon;
        try { lat = Double.parseDouble(q.get("lat")); } catch (NumberFormatException e) { lat = Double.NaN; }
        try { lon = Double.parseDouble(q.get("lon")); } catch (NumberFormatException e) { lon = Double.NaN; }
        if (!(Math.abs(lat) <= 90)) return new Reply(400, Json.obj("cod", "400", "message", "wrong latitude"));
        if (!(Math.abs(lon) <= 180)) return new Reply(400, Json.obj("cod", "400", "message", "wrong longitude"));
        String units = q.getOrDefault("units", "standard");
        long now = Instant.now().getEpochSecond();
        return Reply.ok(switch (kind) {
            case "weather" -> current(lat, lon, now, units);
            case "forecast" -> hourly(lat, lon, now, units, StubServers.intParam(q, "cnt", 40, 1, 40));
            default -> daily(lat, lon, now, units, StubServers.intParam(q, "cnt", 7, 1, 16));
        });
    }

    private Map<String, Object> current(double lat, double lon, long t, String units) {
        Place city = nearest(lat, lon);
        double c = tempC(lat, lon, t);
        long[] sun = sunOn(lat, lon, t);
        // visibility is fixed at 10000 m, OpenWeatherMap's upper cap, instead of a measured value.
        return Json.obj("coord", Json.obj("lon", lon, "lat", lat), "weather", Json.arr(sky(lat, lon, t, c)),
                "base", "stations", "main", main(lat, lon, t, c, units), "visibility", 10000,
                "wind", wind(lat, lon, t, units), "clouds", Json.obj("all", Math.round(cloud(lat, lon, t) * 100)), "dt", t,
                "sys", Json.obj("country", city.countryCode(), "sunrise", sun[0], "sunset", sun[1]),
                "timezone", offset(lon), "id", cityId(city), "name", city.city(), "cod", 200);
    }

    private Map<String, Object> hourly(double lat, double lon, long now, String units, int cnt) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            long t = (now / 10800 + 1 + i) * 10800;
            double c = tempC(lat, lon, t);
            list.add(Json.obj("dt", t, "main", main(lat, lon, t, c, units), "weather", Json.arr(sky(lat, lon, t, c)),
                    "clouds", Json.obj("all", Math.round(cloud(lat, lon, t) * 100)), "wind", wind(lat, lon, t, units),
                    "visibility", 10000, "pop", rainy(lat, lon, t) ? 0.6 : 0,
                    "sys", Json.obj("pod", isDay(lat, lon, t) ? "d" : "n"), "dt_txt", DT_TXT.format(Instant.ofEpochSecond(t))));
        }
        return Json.obj("cod", "200", "message", 0, "cnt", cnt, "list", list, "city", city(lat, lon, now));
    }

    private Map<String, Object> daily(double lat, double lon, long now, String units, int cnt) {
        List<Object> list = new ArrayList<>();
        long localDay = Math.floorDiv(now + offset(lon), 86400);
        for (int i = 0; i < cnt; i++) {
            long start = (localDay + i) * 86400 - offset(lon); // local midnight, in UTC seconds
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                double c = tempC(lat, lon, start + h * 3600L);
                min = Math.min(min, c);
                max = Math.max(max, c);
            }
            long noon = start + 12 * 3600;
            double day = tempC(lat, lon, start + 13 * 3600);
            long[] sun = sunOn(lat, lon, noon);
            Map<String, Object> w = wind(lat, lon, noon, units);
            list.add(Json.obj("dt", noon, "sunrise", sun[0], "sunset", sun[1],
                    "temp", Json.obj("day", conv(day, units), "min", conv(min, units), "max", conv(max, units),
                            "night", conv(tempC(lat, lon, start + 23 * 3600), units), "eve", conv(tempC(lat, lon, start + 18 * 3600), units),
                            "morn", conv(tempC(lat, lon, start + 8 * 3600), units)),
                    "feels_like", Json.obj("day", conv(day - 0.3 * windSpeed(lat, lon, noon), units)),
                    "pressure", pressure(lat, lon, noon), "humidity", humidity(lat, lon, noon),
                    "weather", Json.arr(sky(lat, lon, noon, day)), "speed", w.get("speed"), "deg", w.get("deg"),
                    "clouds", Math.round(cloud(lat, lon, noon) * 100), "pop", rainy(lat, lon, noon) ? 0.6 : 0));
        }
        return Json.obj("city", city(lat, lon, now), "cod", "200", "message", 0, "cnt", cnt, "list", list);
    }

    private Map<String, Object> city(double lat, double lon, long now) {
        Place p = nearest(lat, lon);
        long[] sun = sunOn(lat, lon, now);
        return Json.obj("id", cityId(p), "name", p.city(), "coord", Json.obj("lat", lat, "lon", lon), "country", p.countryCode(),
                "population", 0, "timezone", offset(lon), "sunrise", sun[0], "sunset", sun[1]);
    }

    private Place nearest(double lat, double lon) {
        return places.stream().min(Comparator.comparingDouble(p -> p.metresTo(lon, lat))).orElseThrow();
    }

    /**
     * A hash of the city name folded into 1,000,000..9,999,999, not an OpenWeatherMap city id, so
     * two places that share a city name share an id.
     */
    private static int cityId(Place p) { return Math.floorMod(p.city().hashCode(), 9_000_000) + 1_000_000; }

    /** Rough time zone offset in seconds from the longitude (15 degrees an hour). */
    private static int offset(double lon) { return (int) Math.round(lon / 15) * 3600; }

    // --- the plain formula: everything follows from latitude, longitude and time ---

    /**
     * Air temperature in °C: a latitude mean (27 at the equator, about 11 in London), a seasonal swing (coldest
     * mid-January in the north, mid-July in the south), a daily swing peaking at 15:00 solar time, a day-to-day wobble.
     */
    static double tempC(double lat, double lon, long t) {
        double days = t / 86400.0, a = Math.abs(lat);
        double season = -Math.cos(2 * Math.PI * (days % 365.25 - 15) / 365.25) * Math.signum(lat);
        double solarHour = ((t / 3600.0 + lon / 15) % 24 + 24) % 24;
        double daily = 4 * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double wobble = 1.5 * Math.sin(Math.floor(days) * 2.3 + lat);
        return 27 - 0.0062 * lat * lat + 0.15 * a * season + daily + wobble;
    }

    /** Cloudiness 0..1, changing from one 3-hour slot to the next. */
    static double cloud(double lat, double lon, long t) {
        return 0.5 + 0.5 * Math.sin(Math.floor(t / 86400.0) * 1.7 + lat * 0.3 + lon * 0.2 + Math.floor(t / 10800.0) * 0.35);
    }

    private static boolean rainy(double lat, double lon, long t) { return cloud(lat, lon, t) >= 0.8; }

    private static Map<String, Object> sky(double lat, double lon, long t, double tempC) {
        double c = cloud(lat, lon, t);
        Object[] w = c < 0.25 ? new Object[] {800, "Clear", "clear sky", "01"}
                : c < 0.4 ? new Object[] {801, "Clouds", "few clouds", "02"}
                : c < 0.55 ? new Object[] {802, "Clouds", "scattered clouds", "03"}
                : c < 0.7 ? new Object[] {803, "Clouds", "broken clouds", "04"}
                : c < 0.8 ? new Object[] {804, "Clouds", "overcast clouds", "04"}
                : tempC < 1 ? new Object[] {c < 0.92 ? 600 : 601, "Snow", c < 0.92 ? "light snow" : "snow", "13"}
                : new Object[] {c < 0.92 ? 500 : 501, "Rain", c < 0.92 ? "light rain" : "moderate rain", "10"};
        return Json.obj("id", w[0], "main", w[1], "description", w[2], "icon", w[3] + (isDay(lat, lon, t) ? "d" : "n"));
    }

    private static Map<String, Object> main(double lat, double lon, long t, double c, String units) {
        double feels = c - 0.3 * windSpeed(lat, lon, t);
        // temp_min and temp_max are always temp minus and plus 1 °C before unit conversion in this
        // stub, not the spread of readings that OpenWeatherMap reports.
        return Json.obj("temp", conv(c, units), "feels_like", conv(feels, units), "temp_min", conv(c - 1, units),
                "temp_max", conv(c + 1, units), "pressure", pressure(lat, lon, t), "sea_level", pressure(lat, lon, t),
                "humidity", humidity(lat, lon, t));
    }

    private static long pressure(double lat, double lon, long t) { return Math.round(1030 - 30 * cloud(lat, lon, t)); }

    private static long humidity(double lat, double lon, long t) { return Math.round(55 + 40 * cloud(lat, lon, t)); }

    private static double windSpeed(double lat, double lon, long t) { return 2 + 6 * cloud(lat, lon, t); }

    private static Map<String, Object> wind(double lat, double lon, long t, String units) {
        double ms = windSpeed(lat, lon, t);
        return Json.obj("speed", StubServers.round("imperial".equals(units) ? ms * 2.23694 : ms, 2),
                "deg", Math.floorMod(t / 86400 * 37 + t / 10800 * 15, 360));
    }

    /** metric: °C, imperial: °F, anything else: Kelvin (as OpenWeatherMap). */
    static double conv(double c, String units) {
        return StubServers.round("metric".equals(units) ? c : "imperial".equals(units) ? c * 9 / 5 + 32 : c + 273.15, 2);
    }

    static boolean isDay(double lat, double lon, long t) {
        long[] sun = sunOn(lat, lon, t);
        return t >= sun[0] && t < sun[1];
    }

    /** Sunrise and sunset of the local day that contains time t. */
    static long[] sunOn(double lat, double lon, long t) { return sun(lat, lon, Math.floorDiv(t + offset(lon), 86400)); }

    /**
     * Sunrise and sunset (Unix seconds) on the given day, by the standard sunrise equation. Polar day gives the
     * whole day (solar midnight to solar midnight), polar night an empty day at solar noon.
     */
    static long[] sun(double lat, double lon, long epochDay) {
        double n = epochDay - 10957;                      // days since 2000-01-01
        double jStar = n - lon / 360;                     // mean solar noon
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double jTransit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double sinDecl = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
        double cosDecl = Math.cos(Math.asin(sinDecl)), phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl) / (Math.cos(phi) * cosDecl);
        long transit = Math.round((jTransit - 2440587.5) * 86400);
        if (cosW < -1) return new long[] {transit - 43200, transit + 43200};
        if (cosW > 1) return new long[] {transit, transit};
        long half = Math.round(Math.toDegrees(Math.acos(cosW)) / 360 * 86400);
        return new long[] {transit - half, transit + half};
    }
}
