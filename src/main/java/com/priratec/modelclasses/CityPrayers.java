/*
 * One city's name and its Timings, read directly through the public field.
 */
package com.priratec.modelclasses;

public final class CityPrayers {

    private String city;
    public Timings timings;

    public String getCity() {
        return city;
    }
}
