/*
 * Holds one series' title, thumbnail and id, its comics as a list, and two string-to-string maps,
 * one for creators and one for comic ids. The empty constructor leaves all fields null, and there
 * are no setters.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import java.util.ArrayList;
import java.util.HashMap;

public class SeriesModel {

    private String title, thumbnail, id;

    private ArrayList<String> comics;

    private HashMap<String, String> creators;

    private HashMap<String, String> comicIDS;

    public SeriesModel() {}

    /**
     * The creators and comicIDS maps have the same type, so passing them in the wrong order still
     * compiles and silently swaps what the two getters return.
     */
    public SeriesModel(String title, String thumbnail, String id, ArrayList<String> comics,
                       HashMap<String, String> creators, HashMap<String, String> comicIDS) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.id = id;
        this.comics = comics;
        this.creators = creators;
        this.comicIDS = comicIDS;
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

    public HashMap<String, String> getCreators() {
        return creators;
    }

    public String getId() {
        return id;
    }

}
