/*
 * Gson-filled description of one promoted app, with all fields public.
 */
package com.priratec.promo;

public final class AppEntry {

    public String title;
    public String packageName;
    public String description;
    public String rank;
    public boolean active;
    public String price;
    public String language;
}
