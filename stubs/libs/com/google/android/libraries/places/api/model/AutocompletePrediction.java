// Stand-in for the Places SDK's AutocompletePrediction (com.google.android.libraries.places): one suggestion for a query.
package com.google.android.libraries.places.api.model;

public class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getFullText() {
        return fullText;
    }
}
