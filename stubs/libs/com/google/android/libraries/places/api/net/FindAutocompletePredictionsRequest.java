// Stand-in for the Places SDK's FindAutocompletePredictionsRequest (com.google.android.libraries.places).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

public class FindAutocompletePredictionsRequest {

    private final String query;
    private final TypeFilter typeFilter;

    private FindAutocompletePredictionsRequest(String query, TypeFilter typeFilter) {
        this.query = query;
        this.typeFilter = typeFilter;
    }

    /** typeFilter may be null to keep every kind of result. */
    public static FindAutocompletePredictionsRequest newInstance(String query, TypeFilter typeFilter) {
        return new FindAutocompletePredictionsRequest(query, typeFilter);
    }

    public String getQuery() {
        return query;
    }

    public TypeFilter getTypeFilter() {
        return typeFilter;
    }
}
