package net.dorlevik.marvelcomicsdatabase.data;

import android.databinding.ObservableArrayList;

import java.util.ArrayList;

/**
 * This class stores all of the information as static members shared across the app
 */
public class DataArrays {
    /**
     * characterNames, characterImages, id and wiki are parallel: index i in each is the same
     * character. Callers must append to all four in the same order. These lists are static and
     * are never cleared here, so a second load appends duplicates.
     */
    public static ObservableArrayList<String> characterNames = new ObservableArrayList<>();
    public static ArrayList<String> characterImages = new ArrayList<>(),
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
     * These methods append one entry per call and keep duplicates.
     */
    public static void addComicTitle(String title) {
        comicTitle.add(title);
    }

    public static void addComicThumbnail(String thumbnail) {
        comicThumbnail.add(thumbnail);
    }

    public static void addComicID(String comicID) {
        DataArrays.comicID.add(comicID);
    }

    public static void addEventsTitle(String title) {
        eventsTitle.add(title);
    }

    public static void addEventsThumbnail(String thumbnail) {
        eventsThumbnail.add(thumbnail);
    }

    public static void addEventsID(String eventsID) {
        DataArrays.eventsID.add(eventsID);
    }

    public static void addCreatorsFullName(String fullName) {
        creatorsFullName.add(fullName);
    }

    public static void addCreatorsThumbnail(String thumbnail) {
        creatorsThumbnail.add(thumbnail);
    }

    public static void addCreatorsID(String id) {
        creatorsID.add(id);
    }

    public static void addSeriesTitle(String title) {
        seriesTitle.add(title);
    }

    public static void addSeriesThumbnail(String thumbnail) {
        seriesThumbnail.add(thumbnail);
    }

    public static void addSeriesID(String seriesID) {
        DataArrays.seriesID.add(seriesID);
    }

    /**
     * Appends a character name to the observable list, which pairs by index with
     * characterImages, id and wiki.
     */
    public static void addCharacters(String characters) { characterNames.add(characters);
    }

    public static void addCharacterImages(String images) {
        characterImages.add(images);
    }

    public static void addCharacterID(String id) {
        DataArrays.id.add(id);
    }

    public static void addCharacterWiki(String wiki) {
        DataArrays.wiki.add(wiki);
    }
}
