package com.example.jaitsign.data;

import com.example.jaitsign.MainApplication;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The demo user's data, read from the asset "<name>.json": lists of {code, name} (bottomlist,
 * deptcode, wardcode), demo patients per tab, and each tab's visible column flags.
 */
public class DemoData {
    public Map<String, Object> values;

    public DemoData(String name) {
        try (Reader reader = new InputStreamReader(MainApplication.getAppContext().getAssets().open(name + ".json"), StandardCharsets.UTF_8)) {
            values = new Gson().fromJson(reader, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException("demo data " + name + " missing", e);
        }
    }

    public List<Object> getList(String key) {
        return (List<Object>) values.get(key);
    }

    public String getVisible(String key) {
        return (String) values.get(key);
    }
}
