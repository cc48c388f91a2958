// Stand-in for the Places SDK's PlacesClient (com.google.android.libraries.places): answers from the platform Geocoder instead of Google's server.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Predictions are the Geocoder's matches for the query, looked up on a background thread. Each
 * match is kept under its place id ("latitude,longitude") so fetchPlace can answer for it. Task
 * listeners run on the main thread; a Geocoder failure (such as no backend) fails the task.
 */
public class PlacesClient {

    private static final int MAX_PREDICTIONS = 5;

    private final Geocoder geocoder;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, Address> found = new ConcurrentHashMap<>();

    public PlacesClient(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.call(executor, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            List<Address> addresses = geocoder.getFromLocationName(request.getQuery(), MAX_PREDICTIONS);
            if (addresses != null) {
                for (Address address : addresses) {
                    if (!address.hasLatitude() || !address.hasLongitude()) {
                        continue;
                    }
                    if (request.getTypeFilter() == TypeFilter.ADDRESS && address.getThoroughfare() == null) {
                        continue;
                    }
                    String placeId = address.getLatitude() + "," + address.getLongitude();
                    found.put(placeId, address);
                    predictions.add(new AutocompletePrediction(placeId, fullAddress(address)));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    /** Only places returned by an earlier prediction can be fetched; others fail the task. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Address address = found.get(request.getPlaceId());
        if (address == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    "Unknown place id: " + request.getPlaceId())));
        }
        List<Place.Field> fields = request.getPlaceFields();
        String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        Place place = new Place(
                fields.contains(Place.Field.ID) ? request.getPlaceId() : null,
                fields.contains(Place.Field.NAME) ? name : null,
                fields.contains(Place.Field.ADDRESS) ? fullAddress(address) : null,
                fields.contains(Place.Field.LAT_LNG) ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
        return Tasks.forResult(new FetchPlaceResponse(place));
    }

    private static String fullAddress(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
