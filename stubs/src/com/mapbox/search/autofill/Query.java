// Stand-in for the Mapbox Search SDK's autofill Query, which cannot be had here: no query for blank text.
package com.mapbox.search.autofill;

public final class Query {
    private final String query;

    private Query(String query) {
        this.query = query;
    }

    /** The query, or null when the text is blank. */
    public static Query create(String query) {
        return query == null || query.trim().isEmpty() ? null : new Query(query);
    }
}
