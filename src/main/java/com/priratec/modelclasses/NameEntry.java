package com.priratec.modelclasses;

/**
 * One entry of names.dat: the name, its transliteration, meaning and description, and its place in
 * the file as a String (shown on the card and naming its audio asset).
 */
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
