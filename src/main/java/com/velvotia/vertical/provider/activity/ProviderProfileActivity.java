package com.velvotia.vertical.provider.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.velvotia.serveturelibrary.model.UserProfile;
import com.velvotia.serveturelibrary.provider.model.EditProfileController;
import com.velvotia.serveturelibrary.provider.presenter.IProviderProfileScreen;
import com.velvotia.serveturelibrary.provider.presenter.ProviderProfilePresenter;
import com.velvotia.vertical.SipApplication;
import com.velvotia.vertical.activity.ProfileActivity;

import io.intercom.android.R;

/**
 * Profile screen for a provider. Adds an edit menu that opens ProviderEditProfileActivity and
 * re-fetches the profile when that screen returns successfully.
 */
public class ProviderProfileActivity
        extends
            ProfileActivity
        implements
            IProviderProfileScreen
{
    /**
     * Links the edit-profile launch with its check in onActivityResult.
     */
    public static final int EDIT_PROFILE_REQUEST = 0x123;

    private ProviderProfilePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        presenter = new ProviderProfilePresenter(this);

        contactButton.setVisibility(View.GONE);
        Toolbar toolbar = findViewById(R.id.toolbar);

        // If we don't inflate the menu for a toolbar we can't see it.
        toolbar.inflateMenu(com.velvotia.vertical.R.menu.provider_profile_menu);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == com.velvotia.vertical.R.id.provider_profile_menu_edit)
                {
                    presenter.editProfileClick();
                }
                // Returning false leaves the menu click unconsumed.
                return false;
            }
        });
    }

    /**
     * This will be called when returning from another Activity after using startActivityForResult.
     * @param requestCode Passed in to calling activity.  Specific to the action and used to
     *                    identify what activity called back.
     * @param resultCode Used to report error, success or other status.  If OK, result should
     *                   return correctly.
     * @param data The object returned used to communicate data back from sub-activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit returns without RESULT_OK, so no re-fetch happens.
        if (requestCode == EDIT_PROFILE_REQUEST && resultCode == RESULT_OK)
        {
            // Re-pull the profile info each time you return from a successful Edit Profile.
            super.getProfileInfo();
        }
    }

    /**
     * Update all the info on the screen and show the awaiting-verification state from the profile status.
     * @param userProfile Object holding all the required userProfile to get info for display.
     */
    @Override
    public void updateProfileInfo(UserProfile userProfile)
    {
        super.updateProfileInfo(userProfile);

        // Display the card that lets the user know their status is pending.
        setAwaitingVerificationView(userProfile.getStatus());

        // After the profile info is updated, mark no info as missing.
        setMissingInfoView(false);
    }

    /**
     * Clicked the edit icon, start the activity that allows you to edit these details.
     */
    @Override
    public void startProviderEditProfile()
    {
        // Until the original profile response has loaded, the edit click does nothing.
        if (originalProfileResponse != null)
        {
            Intent editProfileIntent = new Intent(this, ProviderEditProfileActivity.class);
            editProfileIntent.putExtra("user_profile", userProfile);
            ((SipApplication) getApplication()).setEditProfileController(new EditProfileController(originalProfileResponse.getProfileInfo()));
            startActivityForResult(editProfileIntent, EDIT_PROFILE_REQUEST);
        }
    }
}
