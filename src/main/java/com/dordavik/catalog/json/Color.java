/*
 * Data holder that Gson fills from JSON, with a box, an order name and a list of photos. TYPE
 * parses a JSON array into List<Color>.
 */
package com.dordavik.catalog.json;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс для хранения данных об изображениях
 */
public class Color {
	public static final Type TYPE = new TypeToken<List<Color>>(){}.getType();

    private String order_id;
    private String box;
    private String order_name;
    private ArrayList<Photo> photos;



    public Color() {
    }

    /*
    * в json порядковый номер коллекции приходит в виде текстовой строки
    * */
    public String getOrder_id() {
        // A missing JSON field leaves the value null; it is returned as "" so callers can compare
        // or display it without a null check.
        return (order_id == null) ? "" : order_id;
    }

    public String getOrder_name() {
        return (order_name == null) ? "" : order_name;
    }

    public String getBox() {
        return box;
    }

    public ArrayList<Photo> getPhotos() {
    	return photos;
    }

    /**
     * Static nested class, so Gson can build each Photo without an enclosing Color instance. Its
     * order_id is a number, unlike Color's string order_id.
     */
    public static class Photo {
        private int order_id;
        private String image;

        public Photo() {

        }

        public int getOrder_id() {
            return order_id;
        }

        public String getImage() {
            return image;
        }
    }
}
