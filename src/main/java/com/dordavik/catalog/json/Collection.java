/*
 * Plain data holder that Gson fills from a JSON collection object by matching field names such as
 * order_id.
 */
package com.dordavik.catalog.json;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Collection {
    /**
     * Lets Gson parse a JSON array into List<Collection> without losing the element type.
     */
    public static final Type TYPE = new TypeToken<List<Collection>>(){}.getType();

    private int id;
    private int order_id;
    private String content;
    private String banner;
    private String name;

    public Collection() {

    }

    public int getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getContent() {
        return content;
    }

    public String getBanner() {
        return banner;
    }

    public String getName() {
        return name;
    }
}
