package com.velvotia.serveturelibrary.requester;

import androidx.fragment.app.Fragment;

/**
 * One page of data the requester has to supply: the fragment that collects it and its title.
 */
public abstract class RequiredDataFragment {

    public abstract Fragment getFragment();

    public abstract String getTitle();
}
