package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one location fix with its address parts, semantic
 * description and nearby places, filled by LocationClient.
 */
public class BDLocation {
    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String locationDescribe;
    List<Poi> poiList = new ArrayList<Poi>();

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
