package com.velvotia.vertical;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The application as Robolectric (the host here) runs it: Robolectric installs no content provider,
 * so this does what Firebase's init provider and Picasso's provider do on a device before the application starts.
 */
public class TestSipApplication extends SipApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
