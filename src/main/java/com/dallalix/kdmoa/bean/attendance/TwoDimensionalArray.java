/*
 * Holds location values for a sign-in point: longitude and latitude as strings, three int fields
 * (distancedifference, scope, distance) and two further string fields. Every accessor stores or
 * returns its value unchanged, with no conversion between the string and int fields.
 */
package com.dallalix.kdmoa.bean.attendance;

public class TwoDimensionalArray {
    /**
     * Coordinates are strings, so they are neither parsed nor range-checked here.
     */
    private String signLongitude;
    private String signLatitude;
    private String distancedifferenceAdd;
    /**
     * Primitive ints default to 0, so an unset distancedifference, scope or distance looks the
     * same as a real zero.
     */
    private int distancedifference;
    private int scope;
    private int distance;
    private String addRes;

    public String getSignLongitude() {
        return signLongitude;
    }

    public void setSignLongitude(String signLongitude) {
        this.signLongitude = signLongitude;
    }

    public String getSignLatitude() {
        return signLatitude;
    }

    public void setSignLatitude(String signLatitude) {
        this.signLatitude = signLatitude;
    }

    public String getDistancedifferenceAdd() {
        return distancedifferenceAdd;
    }

    public void setDistancedifferenceAdd(String distancedifferenceAdd) {
        this.distancedifferenceAdd = distancedifferenceAdd;
    }

    public int getDistancedifference() {
        return distancedifference;
    }

    public void setDistancedifference(int distancedifference) {
        this.distancedifference = distancedifference;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getAddRes() {
        return addRes;
    }

    public void setAddRes(String addRes) {
        this.addRes = addRes;
    }
}
