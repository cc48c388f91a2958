package com.velvotia.serveturelibrary.requester.fragment;

import android.os.Bundle;

/**
 * Fragment that can hand out its current state as a Bundle.
 */
public interface StatefullFragment {

    Bundle saveState();
}
