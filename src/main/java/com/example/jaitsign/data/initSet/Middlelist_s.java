package com.example.jaitsign.data.initSet;

/**
 * Column settings of the records tab.
 */
public class Middlelist_s extends Middlelist {
    public Middlelist_s(String visible) {
        super(visible);
    }
}
