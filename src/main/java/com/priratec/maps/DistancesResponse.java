package com.priratec.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of the distance matrix: one row per origin, each with one element per destination,
 * in the order the destinations were asked for.
 */
public class DistancesResponse {

    private String status;
    @SerializedName("origin_addresses")
    private List<String> originAddresses;
    @SerializedName("destination_addresses")
    private List<String> destinationAddresses;
    private List<Row> rows;

    public String getStatus() {
        return status;
    }

    public List<String> getOriginAddresses() {
        return originAddresses;
    }

    public List<String> getDestinationAddresses() {
        return destinationAddresses;
    }

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    /** Distance and duration from the origin to one destination. */
    public static class Element {
        private TextValue distance;
        private TextValue duration;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }
    }

    /** A readable text, such as "2.4 km" or "5 mins". */
    public static class TextValue {
        private String text;

        public String getText() {
            return text;
        }
    }
}
