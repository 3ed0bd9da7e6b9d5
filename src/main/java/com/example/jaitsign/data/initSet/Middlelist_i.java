package com.example.jaitsign.data.initSet;

/**
 * Column settings of the in-patient tab.
 */
public class Middlelist_i extends Middlelist {
    public Middlelist_i(String visible) {
        super(visible);
    }
}
