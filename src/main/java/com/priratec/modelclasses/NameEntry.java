/*
 * Mutable holder for a name entry with its transliteration, meaning, description and number,
 * filled through setters. The number is kept as a String, so ordering by it compares text: "10"
 * sorts before "9".
 */
package com.priratec.modelclasses;

public class NameEntry {

    private String name;
    private String transliteration;
    private String meaning;
    private String description;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
