/*
 * A place read by Gson from a nearby search, plus fields the app fills in later: a list number, an
 * address and travel info from a distance matrix element. fromJson and toString both use Gson, so
 * a Place can travel as a string and be rebuilt. None of its fields are transient, so the
 * setter-filled ones survive that trip.
 */
package com.priratec.maps;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Place {

    private String name;
    private String vicinity;
    @SerializedName("place_id")
    private String placeId;
    private Geometry geometry;
    private int number;
    private String address;
    private DistancesResponse.Element travelInfo;

    public static Place fromJson(String json) {
        return new Gson().fromJson(json, Place.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public String getName() {
        return name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public String getPlaceId() {
        return placeId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Stores into address, the field getAddress returns.
     */
    public void setDestinationAddress(String address) {
        this.address = address;
    }

    public DistancesResponse.Element getTravelInfo() {
        return travelInfo;
    }

    public void setElement(DistancesResponse.Element element) {
        this.travelInfo = element;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        /**
         * Both coordinates stay 0.0 when the JSON lacks them.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
