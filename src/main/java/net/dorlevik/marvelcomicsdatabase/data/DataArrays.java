package net.dorlevik.marvelcomicsdatabase.data;

import android.databinding.ObservableArrayList;

import java.util.ArrayList;

/**
 * This class stores all of the information as static members shared across the app
 */
public class DataArrays {
    /**
     * mc, mi, id and wiki are parallel: index i in each is the same character. Callers must append
     * to all four in the same order. These lists are static and are never cleared here, so a
     * second load appends duplicates.
     */
    public static ObservableArrayList<String> mc = new ObservableArrayList<>();
    public static ArrayList<String> mi = new ArrayList<>(),
            id = new ArrayList<>(),
            wiki = new ArrayList<>(),
            comicThumbnail = new ArrayList<>(),
            comicID = new ArrayList<>(),
            seriesThumbnail = new ArrayList<>(),
            seriesID = new ArrayList<>(),
            eventsThumbnail = new ArrayList<>(),
            eventsID = new ArrayList<>(),
            creatorsThumbnail = new ArrayList<>(),
            creatorsID = new ArrayList<>();

    /**
     * Only the title and name lists are observable, so listeners are notified when they change.
     * Thumbnail and ID lists are plain and notify no one.
     */
    public static ObservableArrayList<String> comicTitle = new ObservableArrayList<>(),
            seriesTitle = new ObservableArrayList<>(),
            eventsTitle = new ObservableArrayList<>(),
            creatorsFullName = new ObservableArrayList<>();

    /**
     * Despite the "get" prefix, these methods append one entry per call and keep duplicates.
     */
    public static void getComicTitle(String title) {
        comicTitle.add(title);
    }

    public static void getComicThumbnail(String thumbnail) {
        comicThumbnail.add(thumbnail);
    }

    public static void getComicID(String comicID) {
        DataArrays.comicID.add(comicID);
    }

    public static void getEventsTitle(String title) {
        eventsTitle.add(title);
    }

    public static void getEventsThumbnail(String thumbnail) {
        eventsThumbnail.add(thumbnail);
    }

    public static void getEventsID(String eventsID) {
        DataArrays.eventsID.add(eventsID);
    }

    public static void getCreatorsFullName(String fullName) {
        creatorsFullName.add(fullName);
    }

    public static void getCreatorsThumbnail(String thumbnail) {
        creatorsThumbnail.add(thumbnail);
    }

    public static void getCreatorsID(String id) {
        creatorsID.add(id);
    }

    public static void getSeriesTitle(String title) {
        seriesTitle.add(title);
    }

    public static void getSeriesThumbnail(String thumbnail) {
        seriesThumbnail.add(thumbnail);
    }

    public static void getSeriesID(String seriesID) {
        DataArrays.seriesID.add(seriesID);
    }

    /**
     * Appends a character name to the observable list, which pairs by index with mi, id and wiki.
     */
    public static void getCharacters(String characters) { mc.add(characters);
    }

    public static void getCharacterImages(String images) {
        mi.add(images);
    }

    public static void getCharacterID(String id) {
        DataArrays.id.add(id);
    }

    public static void getCharacterWiki(String wiki) {
        DataArrays.wiki.add(wiki);
    }
}
