/*
 * Holds one creator's full name, thumbnail and id, with their comics as a list and as a
 * string-to-string map. The empty constructor leaves every field null, and there are no setters.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatorsModel {

    private String fullName, thumbnail, id;

    private ArrayList<String> comics;

    private HashMap<String, String> comicIDS;

    public CreatorsModel() {}

    /**
     * The list and map are kept as the same objects the caller passed in.
     */
    public CreatorsModel(String fullName, String thumbnail, String id,
                         ArrayList<String> comics, HashMap<String, String> comicIDS) {
        this.fullName = fullName;
        this.thumbnail = thumbnail;
        this.id = id;
        this.comics = comics;
        this.comicIDS = comicIDS;
    }

    public String getFullName() {
        return fullName;
    }

    public ArrayList<String> getComics() {
        return comics;
    }

    public HashMap<String, String> getComicIDS() {
        return comicIDS;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }
}
