package com.example.jaitsign.data.initSet;

/**
 * Column settings of the temp-saved and shared tabs.
 */
public class Middlelist_t extends Middlelist {
    public Middlelist_t(String visible) {
        super(visible);
    }
}
