/*
 * Event holding one JSON string, stored and returned as given and never parsed.
 */
package com.dordavik.catalog.events;

public class CheckEvent {

    private String json;

    public CheckEvent(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

}
