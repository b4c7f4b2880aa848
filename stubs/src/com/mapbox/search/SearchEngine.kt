// Stand-in for the Mapbox Search SDK's SearchEngine, which cannot be had here: asks the forward-geocoding endpoint under DRConstans.MAPBOX_API_BASE (the stub server in local runs and tests) for the places matching a text.
package com.mapbox.search

import android.os.Handler
import android.os.Looper
import com.almefen.gps.comman.DRConstans
import com.mapbox.geojson.Point
import com.mapbox.search.result.SearchSuggestion
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executors

class SearchEngine private constructor(private val settings: SearchEngineSettings) {

    /** Places matching the text, nearest to proximity first; answered on the main thread. */
    fun search(
        query: String,
        proximity: Point?,
        onResult: (List<SearchSuggestion>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        val main = Handler(Looper.getMainLooper())
        // The SDK's search returns a task that can cancel the request, but this one returns
        // nothing, so a request cannot be stopped once it has started.
        executor.execute {
            try {
                val url = HttpUrl.get(DRConstans.MAPBOX_API_BASE + "/search/v1/forward").newBuilder()
                    .addQueryParameter("q", query)
                    .addQueryParameter("limit", LIMIT.toString())
                    .addQueryParameter("access_token", settings.accessToken)
                if (proximity != null) {
                    url.addQueryParameter("proximity", "${proximity.longitude()},${proximity.latitude()}")
                }
                val body = client.newCall(Request.Builder().url(url.build()).build()).execute().use { response ->
                    val text = response.body()?.string() ?: ""
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}: $text")
                    text
                }
                val suggestions = parse(JSONObject(body))
                main.post { onResult(suggestions) }
            } catch (e: Exception) {
                main.post { onError(e) }
            }
        }
    }

    private fun parse(answer: JSONObject): List<SearchSuggestion> {
        val features = answer.getJSONArray("features")
        return (0 until features.length()).map { i ->
            val feature = features.getJSONObject(i)
            val coordinates = feature.getJSONObject("geometry").getJSONArray("coordinates")
            val properties = feature.getJSONObject("properties")
            SearchSuggestion(
                properties.getString("name"),
                properties.optString("full_address", properties.optString("place_formatted", "")),
                if (properties.has("distance")) properties.getDouble("distance") else null,
                Point.fromLngLat(coordinates.getDouble(0), coordinates.getDouble(1))
            )
        }
    }

    companion object {
        private const val LIMIT = 10
        private val client = OkHttpClient()
        private val executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "SearchEngine").apply { isDaemon = true }
        }

        /**
         * apiType is ignored here, while the SDK picks its backend API from it; every engine made
         * here calls the same endpoint.
         */
        @JvmStatic
        fun createSearchEngineWithBuiltInDataProviders(
            apiType: ApiType,
            settings: SearchEngineSettings
        ): SearchEngine = SearchEngine(settings)
    }
}
