/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.dordavik.catalog.events;

public class SaveEvent {
}
