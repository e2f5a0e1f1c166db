/*
 * The apps list as the apps server sends it: one entry per app.
 */
package com.priratec.promo;

import java.util.List;

public final class AppResponse {

    public List<AppEntry> entries;
}
