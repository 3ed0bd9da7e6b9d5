package com.example.jaitsign.data.initSet;

import java.io.Serializable;

/**
 * A code and its name: a form of the form list, a department, a ward or an init entry.
 */
public class CodeName implements Serializable {
    public String code;
    public String name;
    public String version;
    public boolean favorite;
    /**
     * The form file's text, sent by the server only when the device lacks that form version.
     */
    public String formdata;

    public CodeName() {
    }

    public CodeName(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
