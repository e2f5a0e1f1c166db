/*
 * Gson model of a weather reply: a temperature with its unit and an icon url.
 */
package com.priratec.modelclasses;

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
        private String unit;

        public String getDisplayValue() {
            // Math.round rounds half up, so 23.5 with unit "C" gives "24°C" and -0.5 gives "0°C".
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
