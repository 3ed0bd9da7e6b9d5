package com.example.jaitsign.data.initSet;

/**
 * Column settings of the out-patient tab.
 */
public class Middlelist_o extends Middlelist {
    public Middlelist_o(String visible) {
        super(visible);
    }
}
