/*
 * Lets the user search for places and, on picking a result, hands the chosen destination to
 * LocationActivity. onCreate builds an online geocoding engine and an offline engine with the same
 * access token, joins them in a SearchEngineUiAdapter that fills the SearchResultsView, and feeds
 * the adapter from the query field on each text change and on the Done key. A selected result is
 * written into the shared DRConstans fields (destination point, destination name and, when a
 * current location is known, the origin) before LocationActivity starts, so those writes must stay
 * ahead of the launch.
 */
package com.almefen.gps

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.mapbox.android.gestures.Utils
import com.mapbox.geojson.Point
import com.mapbox.maps.EdgeInsets
import com.mapbox.search.ApiType
import com.mapbox.search.ResponseInfo
import com.mapbox.search.SearchEngine
import com.mapbox.search.SearchEngineSettings
import com.mapbox.search.autofill.Query
import com.mapbox.search.offline.OfflineResponseInfo
import com.mapbox.search.offline.OfflineSearchEngine
import com.mapbox.search.offline.OfflineSearchEngineSettings
import com.mapbox.search.offline.OfflineSearchResult
import com.mapbox.search.record.HistoryRecord
import com.mapbox.search.result.SearchResult
import com.mapbox.search.result.SearchSuggestion
import com.mapbox.search.ui.adapter.engines.SearchEngineUiAdapter
import com.mapbox.search.ui.view.CommonSearchViewConfiguration
import com.mapbox.search.ui.view.DistanceUnitType
import com.mapbox.search.ui.view.SearchResultsView
import com.almefen.gps.comman.DRConstans

class SearchActivity : AppCompatActivity() {

    private lateinit var queryEditText: EditText
    private lateinit var searchResults: SearchResultsView

    private companion object {
        /**
         * Converted from dp to pixels with the display density, so at a density of 2.0 this is 128
         * px and PLACE_CARD_HEIGHT below is 600 px.
         */
        private val MARKERS_EDGE_OFFSET = Utils.dpToPx(64f)
        private val PLACE_CARD_HEIGHT = Utils.dpToPx(300f)
        /**
         * Mapbox EdgeInsets take top, left, bottom, right in that order; this one pads all four
         * sides by the same offset.
         */
        private val MARKERS_INSETS = EdgeInsets(
            MARKERS_EDGE_OFFSET,
            MARKERS_EDGE_OFFSET,
            MARKERS_EDGE_OFFSET,
            MARKERS_EDGE_OFFSET
        )
        /**
         * Same as MARKERS_INSETS except the bottom side, which is the full card height so markers
         * stay above an open place card.
         */
        private val MARKERS_INSETS_OPEN_CARD = EdgeInsets(
            MARKERS_EDGE_OFFSET,
            MARKERS_EDGE_OFFSET,
            PLACE_CARD_HEIGHT,
            MARKERS_EDGE_OFFSET
        )
        const val PERMISSIONS_REQUEST_LOCATION = 0
    }

    /**
     * Hold the last chosen coordinate as text; both stay empty until a search result or history
     * item is picked.
     */
    var searchLocationLatitude=""
    var searchLocationLongitude=""
    var TAG: String? = "SearchActivity"




    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        // Lets the layout draw under the system bars; the insets listener below pads the root back
        // so content is not hidden behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false)
        setContentView(R.layout.activity_search)

        val parentLayout = findViewById<View>(R.id.root)
        ViewCompat.setOnApplyWindowInsetsListener(
            parentLayout
        ) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // Padding by the system bar insets keeps the content clear of the status and
            // navigation bars.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)

           // Light bar appearance gives dark bar icons, suited to a light background behind the
           // bars.
           WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightStatusBars(true)
            WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightNavigationBars(true)


            // Returning the insets unconsumed lets child views still receive them.
            windowInsets
        }

        // initialize views
        searchResults = findViewById(R.id.search_results)
        queryEditText = findViewById(R.id.query_edit_text)

        // initialize search results view
        searchResults.initialize(
            SearchResultsView.Configuration(
                CommonSearchViewConfiguration(
                    DistanceUnitType.IMPERIAL
                )
            )
        )

        // Online engine on the geocoding API; the offline engine below uses the same token, and
        // the adapter consults both.
        val searchEngine = SearchEngine.createSearchEngineWithBuiltInDataProviders(
            apiType = ApiType.GEOCODING,
            settings = SearchEngineSettings(getString(R.string.mapbox_access_token))
        )
        val offlineSearchEngine = OfflineSearchEngine.create(
            OfflineSearchEngineSettings(getString(R.string.mapbox_access_token))
        )

        // The adapter drives searchResults: each search() call refreshes the list, and taps on its
        // rows come back through the listener registered next.
        val searchEngineUiAdapter = SearchEngineUiAdapter(
            view = searchResults,
            searchEngine = searchEngine,
            offlineSearchEngine = offlineSearchEngine
        )

        searchEngineUiAdapter.addSearchListener(object :
            SearchEngineUiAdapter.SearchListener {
            override fun onSuggestionsShown(
                suggestions: List<SearchSuggestion>,
                responseInfo: ResponseInfo
            ) {
                // Called when suggestions are shown
            }

            // Putting the name in the query field fires the TextWatcher, which starts a new search
            // for that text.
            override fun onSuggestionSelected(searchSuggestion: SearchSuggestion): Boolean {
                queryEditText.setText(searchSuggestion.name)
                return false
            }

            override fun onOfflineSearchResultsShown(
                results: List<OfflineSearchResult>,
                responseInfo: OfflineResponseInfo
            ) {
                // Called when results from the offline search are shown
            }

            override fun onSearchResultSelected(
                searchResult: SearchResult,
                responseInfo: ResponseInfo
            ) {
                // Called when a search result is selected
                searchLocationLatitude=searchResult.coordinate.latitude().toString()
                searchLocationLongitude=searchResult.coordinate.longitude().toString()

                Log.d(TAG, "onSearchResultSelected Name" + searchResult.name)
                Log.d(TAG, "onSearchResultSelected " + searchLocationLatitude)
                Log.d(TAG, "onSearchResultSelected " + searchLocationLongitude)
                // Point.fromLngLat takes longitude first, so a result at latitude 51.5, longitude
                // -0.12 becomes the point (-0.12, 51.5).
                DRConstans.destinationPosition= Point.fromLngLat(searchResult.coordinate.longitude(),searchResult.coordinate.latitude())
                // When no current location is known the origin keeps whatever value it already
                // had, possibly from an earlier selection.
                if(DRConstans.Mcurrentlocation!=null) {
                    DRConstans.origonPosition = Point.fromLngLat(
                        DRConstans.Mcurrentlocation!!.longitude,
                        DRConstans.Mcurrentlocation!!.latitude
                    )
                }
                DRConstans.destinationAddress=searchResult.name
                val intent = Intent(
                    this@SearchActivity,
                    LocationActivity::class.java
                )
                // Launched only after all DRConstans fields are set, so the new activity starts
                // with this selection in place; this activity is not finished and stays on the
                // back stack.
                startActivity(intent)

            }

            override fun onOfflineSearchResultSelected(
                searchResult: OfflineSearchResult,
                responseInfo: OfflineResponseInfo
            ) {
                // Called when an offline search result is selected
            }

            override fun onCategoryResultsShown(
                suggestion: SearchSuggestion,
                results: List<SearchResult>,
                responseInfo: ResponseInfo
            ) {
                // Called when category results are shown
            }

            override fun onFeedbackItemClick(responseInfo: ResponseInfo) {
                // Called when a feedback item is clicked
                Log.e(TAG, "onFeedbackItemClick: ")
            }

            // Unlike a search result, a history item only fills the query (which triggers a fresh
            // search through the TextWatcher) and stores its coordinates here; it does not touch
            // DRConstans or start LocationActivity.
            override fun onHistoryItemClick(historyRecord: HistoryRecord) {
                // Called when a history item is clicked
                queryEditText.setText(historyRecord.name)
                searchLocationLatitude=historyRecord.coordinate.latitude().toString()
                searchLocationLongitude=historyRecord.coordinate.longitude().toString()
                Log.d(TAG, "onHistoryItemClick "+historyRecord.name)
                Log.d(TAG, "onHistoryItemClick "+searchLocationLatitude)
                Log.d(TAG, "onHistoryItemClick "+searchLocationLongitude)
            }

            override fun onPopulateQueryClick(
                suggestion: SearchSuggestion,
                responseInfo: ResponseInfo
            ) {
                // Called when a query is populated
            }

            // Errors are only logged; nothing is shown to the user.
            override fun onError(e: Exception) {
                // Called when an error occurs
                Log.e(TAG, "onError: "+e.message )
            }
        })

        queryEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(e: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Runs on every keystroke with the whole current text and searches only when
            // Query.create returns non-null; the created query object itself is not used further.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val query = Query.create(s.toString())
                if (query != null) {
                    searchEngineUiAdapter.search(s.toString())
                }
            }
        })
        // Done repeats the same check and search; returning true marks that action as handled,
        // while any other action returns false and keeps its default handling.
        queryEditText.setOnEditorActionListener { _, actionId, _ ->

            // run the search when the user presses the done key
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val query = Query.create(queryEditText.text.toString())
                if (query != null) {
                    searchEngineUiAdapter.search(queryEditText.text.toString())
                }
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }


    }



}
