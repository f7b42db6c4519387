/*
 * Holds one comic's details: text fields, issue number, page count, a list of characters, and
 * creator data as both a map and a list. Values can only be set through the full constructor,
 * because there are no setters. The empty constructor leaves strings and collections null and both
 * ints at 0.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ComicsModel {

    private String title, thumbnail, id, description, format, variantDescription;

    private ArrayList<String> creatorsList, characters;

    private HashMap<String, String> creators;

    private int issueNumber, pageCount;

    public ComicsModel() {}

    /**
     * Parameter order differs from field order: characters comes fifth and creatorsList comes
     * last, so callers must match this order exactly. The list and map arguments are stored as
     * given, not copied.
     */
    public ComicsModel(String title, String thumbnail, String id, String description,
                       ArrayList<String> characters, HashMap<String, String> creators,
                       int issueNumber, String format, int pageCount, String variantDescription,
                       ArrayList<String> creatorsList) {
        this.variantDescription = variantDescription;
        this.title = title;
        this.thumbnail = thumbnail;
        this.id = id;
        this.description = description;
        this.characters = characters;
        this.creators = creators;
        this.issueNumber = issueNumber;
        this.format = format;
        this.pageCount = pageCount;
        this.creatorsList = creatorsList;
    }

    public String getVariantDescription() {
        return variantDescription;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The stored map object itself is returned, so any change a caller makes to it also changes
     * this model.
     */
    public HashMap<String, String> getCreators() {
        return creators;
    }

    public ArrayList<String> getCreatorsList() {
        return creatorsList;
    }

    public ArrayList<String> getCharacters() {
        return characters;
    }

    public int getIssueNumber() {
        return issueNumber;
    }

    public String getFormat() {
        return format;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
