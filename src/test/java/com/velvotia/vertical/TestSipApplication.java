package com.velvotia.vertical;

import com.google.firebase.FirebaseApp;

/**
 * The application as Robolectric (the host here) runs it: Robolectric installs no content provider,
 * so this does what Firebase's init provider does on a device before the application starts.
 */
public class TestSipApplication extends SipApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
