/*
 * Plain data holder for a place: its address, name, coordinates and image URI.
 */
package com.quabevia.im.data;

public class Location extends BaseData {
    public String address;
    public String name;
    public double latitude;
    public double longitude;
    public String imageUri;
}
