// Stand-in for the Mapbox Search SDK's SearchResultsView, which cannot be had here: a scrolling list of the places found, one row each (name, address, distance); a tap on a row is handed to the listener.
package com.mapbox.search.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mapbox.search.result.SearchSuggestion;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class SearchResultsView extends ScrollView {
    private final LinearLayout rows;

    public SearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initialize(Configuration configuration) {
    }

    /** Replaces the rows with these places. */
    public void setSuggestions(List<SearchSuggestion> suggestions, Consumer<SearchSuggestion> onClick) {
        rows.removeAllViews();
        for (SearchSuggestion suggestion : suggestions) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = dp(12);
            row.setPadding(pad, pad, pad, pad);
            row.addView(text(suggestion.getName(), 16, true));
            String detail = suggestion.getAddress() == null ? "" : suggestion.getAddress();
            if (suggestion.getDistanceMeters() != null) {
                detail += (detail.isEmpty() ? "" : " · ") + distance(suggestion.getDistanceMeters());
            }
            if (!detail.isEmpty()) row.addView(text(detail, 13, false));
            row.setClickable(true);
            row.setOnClickListener(v -> onClick.accept(suggestion));
            rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Distances are given in miles: IMPERIAL is the only unit the app asks for. */
    private String distance(double meters) {
        return String.format(Locale.US, "%.1f mi", meters / 1609.344);
    }

    private TextView text(String value, int sp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static final class Configuration {
        private final CommonSearchViewConfiguration commonConfiguration;

        public Configuration(CommonSearchViewConfiguration commonConfiguration) {
            this.commonConfiguration = commonConfiguration;
        }
    }
}
