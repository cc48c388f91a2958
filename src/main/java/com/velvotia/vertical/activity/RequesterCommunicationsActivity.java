/*
 * Lets a requester choose how long to silence notifications and save that choice. The activity
 * only wires views to a RequesterCommunicationsActivityPresenter: the back arrow, the save button
 * and spinner selections are all forwarded to it, and the presenter also supplies the spinner's
 * adapter and starting position. There is no loading indicator on this screen; both loading-bar
 * methods throw.
 */
package com.velvotia.vertical.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.serveturelibrary.requester.presenter.RequesterCommunicationsActivityPresenter;
import com.velvotia.serveturelibrary.requester.screen.IRequesterCommunicationsScreen;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.vertical.R;
import com.velvotia.vertical.accessories.BaseActivity;

public class RequesterCommunicationsActivity extends BaseActivity implements IRequesterCommunicationsScreen {

    private Spinner silenceSpinner;
    RequesterCommunicationsActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views, since the spinner setup below asks the presenter for its
        // adapter and default position.
        presenter = new RequesterCommunicationsActivityPresenter(this);
        setContentView(R.layout.activity_requester_communication);

        TextView silenceNotificationsTitle = findViewById(R.id.silence_notifications_title);
        silenceNotificationsTitle.setText(LanguageManager.getInstance().getString("preferred_contact_silence_notifications"));

        Toolbar toolbar = findViewById(io.intercom.android.R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to the presenter rather than calling finish here.
                presenter.navigateBack();
            }
        });

        Button saveButton = findViewById(R.id.communications_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens only on this tap; choosing a spinner item alone only reports the
                // position.
                presenter.saveCommunicationPreference();
            }
        });

        silenceSpinner = findViewById(R.id.silence_spinner);
        // Adapter first, then the presenter's default index, so the spinner opens on the stored
        // choice.
        silenceSpinner.setAdapter(presenter.initSilenceSpinnerAdapter(R.layout.support_simple_spinner_dropdown_item));
        silenceSpinner.setSelection(presenter.getDefaultSelection());
        silenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the position is passed; the presenter maps it to a silence setting.
                presenter.silenceSpinnerClicked(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The title is set last, after the toolbar listener and spinner are in place.
        toolbar.setTitle(LanguageManager.getInstance().getString("communications_title"));
    }

    @Override
    public void hideLoadingBar() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showLoadingBar() {
        throw new UnsupportedOperationException();
    }
}
