/*
 * Gson wrapper for a nearby search: the list of places found.
 */
package com.priratec.maps;

import java.util.List;

public class PlacesResponse {

    private List<Place> results;

    public List<Place> getResults() {
        return results;
    }
}
