package com.altelor.photoframes.badroominterior;

/** Builds the query a downloadable-font request sends to the font provider. */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    public String build() {
        return "name=" + familyName;
    }
}
