package com.example.jaitsign.data.initSet;

/**
 * Column settings of the surgery/emergency tab.
 */
public class Middlelist_e extends Middlelist {
    public Middlelist_e(String visible) {
        super(visible);
    }
}
