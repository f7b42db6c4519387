/*
 * Robolectric tests of the character list in MainActivity, run against the six characters the test
 * database starts with. They cover name order and the progress UI, case-insensitive search, the
 * poster and wiki taps, the fast-scroll bubble, restart and refused reads, and scroll position
 * across recreate. The helpers read only rows that are actually laid out, so tests that must see
 * all six rows use the tall h800dp qualifier.
 */
package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.firebase.firestore.FirebaseFirestore;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CharactersTest {

    /**
     * Only children the RecyclerView has laid out are read, not adapter items; ComicsTest and
     * StartApp use it too.
     */
    static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static RecyclerView loadedList(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both conditions are needed: a count of 6 can hold before layout has produced any child
        // to click.
        idleUntil(() -> list.getChildCount() > 0 && list.getAdapter().getItemCount() == 6);
        return list;
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void browseShowsCharacterRowsOrderedByName() throws Exception {
        MainActivity activity;
        // Holds the stand-in's documents back, as a network would, until the list is laid out.
        synchronized (FirebaseFirestore.class) {
            activity = Robolectric.setupActivity(MainActivity.class);
        }
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // This is read right after setup, before idleUntil runs the looper, so no row is laid out
        // yet.
        assertEquals(0, list.getChildCount());

        idleUntil(() -> list.getChildCount() == 6);

        // The rows are alphabetical by full name, from Ash Walker to Night Crew.
        assertEquals(Arrays.asList("Ash Walker", "Blue Comet", "Cinder Fox", "Dune Runner", "Echo Vale", "Night Crew"),
                shownNames(list));
        assertTrue(list.getChildAt(5).findViewById(R.id.character) instanceof ImageView);
        // Fewer than 1000 names: the progress UI stays, as coded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar_recyclerview).getVisibility());
        assertEquals(activity.getString(R.string.loadingCharacters),
                ((TextView) activity.findViewById(R.id.loading)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void searchNarrowsByNameInAnyCaseAndEmptyQueryRestores() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = loadedList(activity);
        SearchView search = activity.findViewById(R.id.search);

        // "eR" lower-cases to "er", which matches Walker, Cinder and Runner but not Blue Comet,
        // Echo Vale or Night Crew ("Crew" holds "re", not "er"). setQuery with submit false still
        // reaches the text-change listener.
        search.setQuery("eR", false);
        idleUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Ash Walker", "Cinder Fox", "Dune Runner"), shownNames(list));

        search.setQuery("", false);
        idleUntil(() -> list.getChildCount() == 6);
    }

    @Test
    public void tapOnImageShowsPoster() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Row 1 is Blue Comet in name order; the tap goes to its image, which opens the poster
        // rather than the wiki.
        loadedList(activity).getChildAt(1).findViewById(R.id.character).performClick();

        // Robolectric records the started intent without launching it, so PosterActivity is built
        // from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/images/blue_comet.jpg", intent.getStringExtra("image"));

        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        View content = ((android.view.ViewGroup) poster.findViewById(android.R.id.content)).getChildAt(0);
        // A Request tag shows that Glide began loading the poster into the view.
        assertTrue(content instanceof ImageView && content.getTag() instanceof Request);
    }

    @Test
    public void tapOnCardOpensWiki() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The card of row 0, Ash Walker, opens the wiki; the address below names the page
        // Walker_(Ash).
        loadedList(activity).getChildAt(0).findViewById(R.id.cardview).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CharacterWikiActivity.class.getName(), intent.getComponent().getClassName());
        CharacterWikiActivity wiki = Robolectric.buildActivity(CharacterWikiActivity.class, intent).setup().get();
        WebView webView = (WebView) ((android.view.ViewGroup) wiki.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView shadow records the URL instead of fetching it.
        assertEquals("http://marvel.com/universe/Walker_(Ash)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void fastScrollBubbleNamesTheRowScrolledTo() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FastScrollRecyclerView list = (FastScrollRecyclerView) loadedList(activity);

        // A progress of 1f means the end of the list. The returned section name is the bubble text
        // for the row scrolled to.
        String section = list.scrollToPositionAtProgress(1f);
        // The scroll takes effect on a later layout pass, so this waits until the top row is no
        // longer the first name.
        idleUntil(() -> !shownNames(list).get(0).equals("Ash Walker"));

        List<String> names = shownNames(list);
        assertEquals("Night Crew", section);
        // With six rows, scrolling to the end leaves Night Crew as the last visible row, the same
        // name the bubble showed.
        assertEquals(section, names.get(names.size() - 1));
    }

    @Test
    public void restartedScreenAddsNoNameTwiceAndADeniedReadLeavesItEmpty() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = loadedList(controller.get());

        // After a stop and restart the count must still be 6, which fails if restarting appends
        // the names again.
        controller.pause().stop().restart().resume();
        // A background load has no condition to wait on here, so a fixed pause comes before one
        // looper pass.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(6, list.getAdapter().getItemCount());

        controller.pause().stop().destroy();
        // The property names the collection whose reads are refused, here characters.
        System.setProperty("firestore.denied", "characters");
        MainActivity denied = Robolectric.setupActivity(MainActivity.class);
        Thread.sleep(300);
        idleUntil(() -> true);
        // Cleared before the assertion, so a failure cannot leave reads refused for later tests.
        System.clearProperty("firestore.denied");
        // A refused read leaves the list empty instead of crashing the activity.
        assertEquals(0, ((RecyclerView) denied.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void recreatedScreenKeepsScrollPosition() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = loadedList(controller.get());
        list.scrollToPosition(5);
        // Waits for the scroll to be applied before the first visible position is recorded.
        idleUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        int position = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();

        controller.recreate();
        RecyclerView recreated = loadedList(controller.get());

        // The recreated list must open at the same first visible row, so the scroll state survives
        // recreate.
        assertEquals(position, ((LinearLayoutManager) recreated.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
