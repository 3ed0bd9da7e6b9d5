package com.example.jaitsign.data.initSet;

/**
 * One tab's column settings: visible holds a "1" or "0" flag per column ("1-0-1..."), colnm the
 * column titles joined by "-".
 */
public class Middlelist {
    public String visible;
    public String colnm;

    public Middlelist(String visible) {
        this.visible = visible;
    }

    public String getVisible() {
        return visible;
    }

    public String getcolnm() {
        return colnm;
    }
}
