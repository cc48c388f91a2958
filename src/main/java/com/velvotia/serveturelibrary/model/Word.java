package com.velvotia.serveturelibrary.model;

/**
 * A POEditor term and its translation.
 */
public class Word {

    private String term;
    private String definition;

    public String getTerm() {
        return term;
    }

    public String getDefinition() {
        return definition;
    }
}
