package com.priratec.modelclasses;

/**
 * The weather server's answer for a city: the temperature in the requested units and an icon.
 */
public final class WeatherResponse {

    private Temperature temperature;
    private Icon icon;

    public Temperature getTemperature() {
        return temperature;
    }

    public Icon getIcon() {
        return icon;
    }

    public static final class Temperature {
        private double value;
        /** "C" or "F". */
        private String unit;

        /** Rounded, e.g. "31°C". */
        public String getDisplayValue() {
            return Math.round(value) + "°" + unit;
        }
    }

    public static final class Icon {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
