/*
 * Gson wrapper for the promoted app list: entries in JSON order.
 */
package com.priratec.promo;

import java.util.List;

public final class AppResponse {

    public List<AppEntry> entries;
}
