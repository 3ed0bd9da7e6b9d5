/*
 * Holds the answer of the server's initset call as Gson fills it, one field per JSON key; the
 * accessors only read or replace those same fields. Lists of CodeName carry the forms,
 * departments, wards, doctors and init entries. One Middlelist subclass per tab group carries that
 * tab's column flags and titles.
 */
package com.example.jaitsign.data.initSet;

import java.util.List;

/**
 * Everything the main screen loads on start: the form list, departments, wards, doctors, each
 * tab's column settings and the init entries (server address, administrators, signatures).
 */
public class InitSet {
    /**
     * Gson leaves any key missing from the answer as null, so each of these lists can be null.
     * Form entries can also carry version and formdata, so this one list both names the forms and
     * delivers any file text the device lacks.
     */
    public List<CodeName> bottomlist;
    public List<CodeName> deptcode;
    public List<CodeName> wardcode;
    public List<CodeName> drcode;
    /**
     * The five tab groups share one format, the "1-0-1" flags and "-"-joined titles of Middlelist,
     * and differ only in type.
     */
    public Middlelist_i middlelist_i;
    public Middlelist_e middlelist_e;
    public Middlelist_o middlelist_o;
    public Middlelist_s middlelist_s;
    public Middlelist_t middlelist_t;
    public List<CodeName> initdata;

    public List<CodeName> getBottomlist() {
        return bottomlist;
    }

    public void setBottomlist(List<CodeName> bottomlist) {
        this.bottomlist = bottomlist;
    }

    public List<CodeName> getDeptcode() {
        return deptcode;
    }

    public void setDeptcode(List<CodeName> deptcode) {
        this.deptcode = deptcode;
    }

    public List<CodeName> getWardcode() {
        return wardcode;
    }

    public void setWardcode(List<CodeName> wardcode) {
        this.wardcode = wardcode;
    }

    public void setDrcode(List<CodeName> drcode) {
        this.drcode = drcode;
    }

    public Middlelist_i getMiddlelist_i() {
        return middlelist_i;
    }

    public void setMiddlelist_i(Middlelist_i middlelist_i) {
        this.middlelist_i = middlelist_i;
    }

    public Middlelist_e getMiddlelist_e() {
        return middlelist_e;
    }

    public void setMiddlelist_e(Middlelist_e middlelist_e) {
        this.middlelist_e = middlelist_e;
    }

    public Middlelist_o getMiddlelist_o() {
        return middlelist_o;
    }

    public void setMiddlelist_o(Middlelist_o middlelist_o) {
        this.middlelist_o = middlelist_o;
    }

    public Middlelist_s getMiddlelist_s() {
        return middlelist_s;
    }

    public void setMiddlelist_s(Middlelist_s middlelist_s) {
        this.middlelist_s = middlelist_s;
    }

    public Middlelist_t getMiddlelist_t() {
        return middlelist_t;
    }

    public void setMiddlelist_t(Middlelist_t middlelist_t) {
        this.middlelist_t = middlelist_t;
    }

    public List<CodeName> getinitdata() {
        return initdata;
    }

    public void setinitdata(List<CodeName> initdata) {
        this.initdata = initdata;
    }
}
