// Stand-in for the Mapbox Search SDK's SearchEngineUiAdapter, which cannot be had here: runs each query through the search engine near the device's last known location, lists the places in the SearchResultsView and tells the listeners what was shown and picked.
package com.mapbox.search.ui.adapter.engines

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.mapbox.geojson.Point
import com.mapbox.search.ResponseInfo
import com.mapbox.search.SearchEngine
import com.mapbox.search.offline.OfflineResponseInfo
import com.mapbox.search.offline.OfflineSearchEngine
import com.mapbox.search.offline.OfflineSearchResult
import com.mapbox.search.record.HistoryRecord
import com.mapbox.search.result.SearchResult
import com.mapbox.search.result.SearchSuggestion
import com.mapbox.search.ui.view.SearchResultsView

class SearchEngineUiAdapter(
    private val view: SearchResultsView,
    private val searchEngine: SearchEngine,
    private val offlineSearchEngine: OfflineSearchEngine
) {
    private val listeners = mutableListOf<SearchListener>()
    private var latestQuery = 0

    fun addSearchListener(listener: SearchListener) {
        listeners.add(listener)
    }

    /** Searches the text; an answer to an older query than the latest is dropped. */
    fun search(query: String) {
        val number = ++latestQuery
        searchEngine.search(query, lastKnownPoint(), { suggestions ->
            if (number == latestQuery) {
                view.setSuggestions(suggestions) { select(it) }
                listeners.toList().forEach { it.onSuggestionsShown(suggestions, ResponseInfo()) }
            }
        }, { error ->
            if (number == latestQuery) listeners.toList().forEach { it.onError(error) }
        })
    }

    /** A listener that returns true has handled the pick; otherwise it becomes the selected result. */
    private fun select(suggestion: SearchSuggestion) {
        val handled = listeners.toList().map { it.onSuggestionSelected(suggestion) }.any { it }
        if (!handled) {
            val result = SearchResult(suggestion.name, suggestion.coordinate)
            listeners.toList().forEach { it.onSearchResultSelected(result, ResponseInfo()) }
        }
    }

    private fun lastKnownPoint(): Point? {
        val manager = view.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return null
        var newest: Location? = null
        for (provider in manager.getProviders(true)) {
            val location = try {
                manager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            }
            if (location != null && (newest == null || location.time > newest.time)) newest = location
        }
        return newest?.let { Point.fromLngLat(it.longitude, it.latitude) }
    }

    interface SearchListener {
        fun onSuggestionsShown(suggestions: List<SearchSuggestion>, responseInfo: ResponseInfo)
        fun onSuggestionSelected(searchSuggestion: SearchSuggestion): Boolean
        fun onOfflineSearchResultsShown(results: List<OfflineSearchResult>, responseInfo: OfflineResponseInfo)
        fun onSearchResultSelected(searchResult: SearchResult, responseInfo: ResponseInfo)
        fun onOfflineSearchResultSelected(searchResult: OfflineSearchResult, responseInfo: OfflineResponseInfo)
        fun onCategoryResultsShown(suggestion: SearchSuggestion, results: List<SearchResult>, responseInfo: ResponseInfo)
        fun onFeedbackItemClick(responseInfo: ResponseInfo)
        fun onHistoryItemClick(historyRecord: HistoryRecord)
        fun onPopulateQueryClick(suggestion: SearchSuggestion, responseInfo: ResponseInfo)
        fun onError(e: Exception)
    }
}
