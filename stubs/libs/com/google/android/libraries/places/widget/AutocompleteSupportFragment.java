// Stand-in for the Places SDK's AutocompleteSupportFragment (com.google.android.libraries.places): a search box listing PlacesClient predictions.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Typing three or more characters lists the predictions for the text under the box. Picking one
 * fetches the place with the fields set by setPlaceFields and passes it to onPlaceSelected, or a
 * failed fetch to onError. The clear button (id places_autocomplete_clear_button) shows only while
 * there is text, and empties it.
 */
public class AutocompleteSupportFragment extends Fragment {

    private static final int MIN_QUERY_LENGTH = 3;

    private PlacesClient placesClient;
    private EditText input;
    private ImageButton clearButton;
    private ListPopupWindow popup;
    private ArrayAdapter<String> adapter;
    private final List<AutocompletePrediction> predictions = new ArrayList<>();
    private List<Place.Field> placeFields = new ArrayList<>();
    private TypeFilter typeFilter;
    private PlaceSelectionListener listener;
    private boolean settingText = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        placesClient = Places.createClient(context);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        bar.addView(searchIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageButton(context);
        clearButton.setId(R.id.places_autocomplete_clear_button);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(v -> setText(""));
        bar.addView(clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        popup = new ListPopupWindow(context);
        popup.setAnchorView(input);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener((parent, view, position, id) -> select(predictions.get(position)));

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                if (!settingText) {
                    search(s.toString());
                }
            }
        });
        return bar;
    }

    @Override
    public void onDestroyView() {
        popup.dismiss();
        super.onDestroyView();
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /** Shows text in the box without searching for it. */
    public void setText(CharSequence text) {
        settingText = true;
        input.setText(text);
        settingText = false;
        popup.dismiss();
    }

    private void search(String query) {
        if (query.trim().length() < MIN_QUERY_LENGTH) {
            popup.dismiss();
            return;
        }
        placesClient.findAutocompletePredictions(FindAutocompletePredictionsRequest.newInstance(query, typeFilter))
                .addOnCompleteListener(task -> {
                    // An answer for text that has changed since, or for a closed screen, is dropped.
                    if (!isAdded() || input == null || !query.equals(input.getText().toString())) {
                        return;
                    }
                    predictions.clear();
                    adapter.clear();
                    if (task.isSuccessful()) {
                        for (AutocompletePrediction prediction : task.getResult().getAutocompletePredictions()) {
                            predictions.add(prediction);
                            adapter.add(prediction.getFullText());
                        }
                    }
                    if (predictions.isEmpty()) {
                        popup.dismiss();
                    } else {
                        popup.show();
                    }
                });
    }

    private void select(AutocompletePrediction prediction) {
        setText(prediction.getFullText());
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        if (listener == null) {
            return;
        }
        placesClient.fetchPlace(FetchPlaceRequest.newInstance(prediction.getPlaceId(), placeFields))
                .addOnSuccessListener(response -> listener.onPlaceSelected(response.getPlace()))
                .addOnFailureListener(e -> listener.onError(e instanceof ApiException
                        ? new Status(((ApiException) e).getStatusCode(), ((ApiException) e).getStatusMessage())
                        : new Status(CommonStatusCodes.ERROR, e.getMessage())));
    }
}
