package com.example.jaitsign.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a tab's list (a patient, a temp document, a record or a shared document), keyed by
 * its column titles. Gson writes it as a plain JSON object, which is what the server reads as
 * formInfo.
 */
public class Data extends HashMap<String, String> {
    public Map<String, String> getMap() {
        return this;
    }
}
