/*
 * Gson model of a place-details reply: attribution strings and a result holding the formatted
 * address, vicinity and url. Any field missing from the JSON is left null, result included.
 */
package com.priratec.maps;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceDetailsResponse {

    @SerializedName("html_attributions")
    private List<String> htmlAttributions;
    private Result result;

    public List<String> getHtmlAttributions() {
        return htmlAttributions;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        @SerializedName("formatted_address")
        private String formattedAddress;
        private String vicinity;
        private String url;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public String getVicinity() {
            return vicinity;
        }

        public String getUrl() {
            return url;
        }
    }
}
