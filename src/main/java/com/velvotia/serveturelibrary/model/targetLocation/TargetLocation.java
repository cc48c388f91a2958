package com.velvotia.serveturelibrary.model.targetLocation;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;

/**
 * Where a request takes place: a client location (StratusTargetLocation) or a free address
 * (AddressTargetLocation).
 */
public interface TargetLocation extends SingleChoiceItem {

    String getLocationName();

    LatLng getLatLng();

    String getPlace();

    String getFullLocationName();

    String getFullAddress();

    String getShortAddress();

    String getSuperShortAddress();
}
