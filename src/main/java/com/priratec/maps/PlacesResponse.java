package com.priratec.maps;

import java.util.List;

/** The answer of a nearby search: the places, nearest first when ranked by distance. */
public class PlacesResponse {

    private List<Place> results;

    public List<Place> getResults() {
        return results;
    }
}
