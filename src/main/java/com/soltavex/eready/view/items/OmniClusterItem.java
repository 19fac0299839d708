/*
 * Wraps one station record so the map clustering library can place and group it. The position is
 * parsed once, when the item is built. Every other getter reads the wrapped record again on each
 * call.
 */
package com.soltavex.eready.view.items;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.soltavex.eready.module.go_station.GoStationData;

/**
 * A station on the clustered map, read from its GoStationData.
 */
public class OmniClusterItem<T extends GoStationData> implements ClusterItem {
    private final T mData;
    private final LatLng mPosition;

    public OmniClusterItem(T data) {
        mData = data;
        // Latitude and longitude arrive as text. A value that is not a number makes
        // Double.parseDouble throw NumberFormatException, and a null value makes it throw
        // NullPointerException, so the item is never built.
        mPosition = new LatLng(Double.parseDouble(data.getG_lat()), Double.parseDouble(data.getG_lng()));
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mData.getG_name();
    }

    @Override
    public String getSnippet() {
        // Null means the marker gets no second line of text under its title.
        return null;
    }

    // GoStationData carries no order number, so no number is drawn on the pin.
    public String getOrder() {
        return "";
    }

    public String getType() {
        return mData.getType();
    }

    public int getBatteryCount() {
        return mData.getBattery_count();
    }

    public String getDistance() {
        return mData.getDistance();
    }

    public String getStatus() {
        return mData.getG_status();
    }

    public String getAddress() {
        return mData.getG_address();
    }

    public String getVmList() {
        return mData.getG_vm_id_list();
    }
}
