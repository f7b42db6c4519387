/*
 * Holds one event's title, thumbnail and id, with its comics as a list and as a string-to-string
 * map. The empty constructor leaves all fields null, and there are no setters.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsModel {

    private String title, thumbnail, id;

    private ArrayList<String> comics;

    private HashMap<String, String> comicIDS;

    public EventsModel() {}

    /**
     * The map comes before the list in this constructor, which is the reverse of CreatorsModel's
     * order.
     */
    public EventsModel(String title, String thumbnail, String id, HashMap<String, String> comicIDS,
                       ArrayList<String> comics) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.id = id;
        this.comicIDS = comicIDS;
        this.comics = comics;
    }

    public String getTitle() {
        return title;
    }

    public HashMap<String, String> getComicIDS() {
        return comicIDS;
    }

    public ArrayList<String> getComics() {
        return comics;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

}
