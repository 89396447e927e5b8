package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's PoiInfo: one place found by a POI search.
 */
public class PoiInfo {
    public String name;
    public String province;
    public String address;
    public LatLng location;

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
