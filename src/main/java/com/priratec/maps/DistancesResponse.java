/*
 * Gson model of a distance matrix reply: a status, the origin and destination addresses, and rows
 * of elements that carry distance and duration text. Fields absent from the JSON stay null, so
 * callers must check them before walking rows or elements.
 */
package com.priratec.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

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

    /**
     * Only the readable text of a distance or duration is kept, and Gson ignores any other JSON
     * fields.
     */
    public static class TextValue {
        private String text;

        public String getText() {
            return text;
        }
    }
}
