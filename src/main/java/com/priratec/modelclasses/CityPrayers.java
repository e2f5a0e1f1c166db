package com.priratec.modelclasses;

/**
 * The prayer times of one city in a schedule.
 */
public final class CityPrayers {

    private String city;
    public Timings timings;

    public String getCity() {
        return city;
    }
}
