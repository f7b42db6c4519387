/*
 * Robolectric tests of the comics list and the comic detail screen. openComics reaches
 * ComicsActivity through MainActivity's menu. openComic builds ComicInfoActivity straight from the
 * title and id extras that ComicsAdapter sends. The tests cover which comics are listed, title
 * search, the fields and rows of the details, the poster, wiki and more-info pages, refused reads,
 * and a missing or unknown id. Refused reads are set through the firestore.denied property and
 * always cleared in allowReads.
 */
package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.CharactersTest.shownNames;
import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import net.dorlevik.marvelcomicsdatabase.data.DataArrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComicsTest {

    /**
     * The menu item and the intent it starts are tested on the way. ComicsActivity is then built
     * from the captured intent, since Robolectric does not launch it.
     */
    private static ComicsActivity openComics() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.comics);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ComicsActivity.class, intent).setup().get();
    }

    /**
     * The id may be null, as one test passes, so the activity's handling of a missing extra is
     * reached.
     */
    private static ComicInfoActivity openComic(String title, String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicInfoActivity.class)
                .putExtra("title", title).putExtra("id", id);
        ComicInfoActivity activity = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        // A condition of true runs the looper once: posted callbacks get to run, but the helper
        // does not wait for any read that is still pending.
        idleUntil(() -> true);
        return activity;
    }

    private static String text(ComicInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every child must be a TextView, or the cast fails.
     */
    private static List<String> rows(LinearLayout layout) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void menuOpensComicsWithTheRowsTheQuerySelects() throws Exception {
        RecyclerView list = openComics().findViewById(R.id.recycler_view);

        idleUntil(() -> list.getChildCount() == 2);

        // Two rows share one title. These are comics 40001 and 40002, while 40003, "Night Crew
        // (2012) #4", is not selected.
        assertEquals(Arrays.asList("15 Love (2011) #1", "15 Love (2011) #1"), shownNames(list));
        // A non-null tag shows that Glide started a thumbnail load for the row.
        assertTrue(list.getChildAt(1).findViewById(R.id.character).getTag() != null);
    }

    @Test
    public void searchNarrowsComicsByTitle() throws Exception {
        ComicsActivity activity = openComics();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 2);
        SearchView search = activity.findViewById(R.id.search);

        // "CREW" matches no listed title, which leaves 0 rows even though 40003's title has Crew,
        // because search scans only the listed comics. "love" then brings both rows back.
        search.setQuery("CREW", false);
        idleUntil(() -> list.getChildCount() == 0);
        search.setQuery("love", false);
        idleUntil(() -> list.getChildCount() == 2);
    }

    @Test
    public void rowTapOpensDetailsWithTheDocumentsFields() throws Exception {
        ComicsActivity comics = openComics();
        RecyclerView list = comics.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 2);
        // Row 0 is comic 40001, and its tap sends the title and id extras.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(comics).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("40001", intent.getStringExtra("id"));

        // The details are opened from the captured extras, since a started intent is only
        // recorded.
        ComicInfoActivity info = openComic(intent.getStringExtra("title"), intent.getStringExtra("id"));

        assertEquals("15 Love (2011) #1", text(info, R.id.comicTitle));
        assertEquals("1", text(info, R.id.comicIssueNumber));
        assertEquals("Comic", text(info, R.id.comicFormat));
        assertEquals("32", text(info, R.id.comicPageCount));
        assertEquals("Cover by Rosa Lind", text(info, R.id.comicVariantDescription));
        assertEquals("Ash Walker meets Blue Comet on the court.", text(info, R.id.comicDescription));
        // Role and creator rows are parallel: row i of each forms one pair, so writer: goes with
        // Lee Park.
        assertEquals(Arrays.asList("writer: ", "penciller: "), rows(info.findViewById(R.id.linearLayoutRole)));
        assertEquals(Arrays.asList("Lee Park", "Rosa Lind"), rows(info.findViewById(R.id.linearLayoutCreators)));
        // The comic's characters are listed in name order in a third layout.
        assertEquals(Arrays.asList("Ash Walker", "Blue Comet"), rows(info.findViewById(R.id.linearLayout)));
        assertTrue(info.findViewById(R.id.cover).getTag() != null);
    }

    @Test
    public void coverCharacterAndMoreInfoOpenTheirPages() throws Exception {
        ComicInfoActivity info = openComic("15 Love (2011) #1", "40001");

        info.findViewById(R.id.cover).performClick();
        Intent poster = shadowOf(info).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        // The cover opens the poster with the comic's own image URL, not its thumbnail.
        assertEquals("http://localhost/images/comic_40001.jpg", poster.getStringExtra("image"));

        ((LinearLayout) info.findViewById(R.id.linearLayout)).getChildAt(1).performClick();
        // A looper pass lets the tap on row 1, Blue Comet, complete. Its intent is then read from
        // the application's shadow.
        idleUntil(() -> true);
        Intent wiki = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CharacterWikiActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("http://marvel.com/universe/Blue_Comet", wiki.getStringExtra("wiki"));

        // The more-info item opens the comic's issue page in CharacterWikiActivity.
        shadowOf(info).clickMenuItem(R.id.more_info);
        idleUntil(() -> true);
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals(CharacterWikiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://marvel.com/comics/issue/40001", detail.getStringExtra("wiki"));

        // A later change to the comic opens nothing more.
        ComicInfoActivity other = openComic("Night Crew (2012) #4", "40003");
        shadowOf(other).clickMenuItem(R.id.more_info);
        idleUntil(() -> true);
        // This first click takes the one expected intent, so nothing is queued before the document
        // changes.
        assertEquals("http://marvel.com/comics/issue/40003", shadowOf(other).getNextStartedActivity().getStringExtra("wiki"));
        FirebaseFirestore.getInstance().collection("comics").document("40003")
                .set(Collections.<String, Object>singletonMap("pageCount", 26), SetOptions.merge());
        idleUntil(() -> true);
        // null means the merge into 40003 started no further page.
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void deniedReadsNeitherCrashNorOpenPages() throws Exception {
        // Comics are readable but characters refused, so a character tap finds nothing and starts
        // no activity.
        System.setProperty("firestore.denied", "characters");
        ComicInfoActivity info = openComic("15 Love (2011) #1", "40001");
        ((LinearLayout) info.findViewById(R.id.linearLayout)).getChildAt(0).performClick();
        idleUntil(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Now comics are refused: the title still shows from the extra, while document fields such
        // as the format stay empty.
        System.setProperty("firestore.denied", "comics");
        ComicInfoActivity denied = openComic("15 Love (2011) #1", "40001");
        assertEquals("15 Love (2011) #1", text(denied, R.id.comicTitle));
        assertEquals("", text(denied, R.id.comicFormat));
        // With no document loaded, more-info starts nothing.
        shadowOf(denied).clickMenuItem(R.id.more_info);
        idleUntil(() -> true);
        assertNull(shadowOf(denied).getNextStartedActivity());

        // The shared static lists in DataArrays are replaced with empty ones, so ComicsActivity
        // cannot show rows left by earlier tests. Since comics are still refused, it must stay at
        // 0.
        DataArrays.comicTitle = new ObservableArrayList<>();
        DataArrays.comicThumbnail = new ArrayList<>();
        DataArrays.comicID = new ArrayList<>();
        ComicsActivity comics = openComics();
        // The refused read has no condition to wait on, so a fixed pause comes before one looper
        // pass.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(0, ((RecyclerView) comics.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @After
    public void allowReads() {
        // This runs after every test, failures included, so a refused read never carries over into
        // the next test.
        System.clearProperty("firestore.denied");
    }

    @Test
    public void withoutIdADialogWithoutDocumentOnlyTheTitleAndNullTextsStayEmpty() throws Exception {
        // Without an id, a dialog shows the no_comic message and an OK button, and more-info
        // starts nothing.
        ComicInfoActivity none = openComic("Lost", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(none.getString(R.string.no_comic), shadowOf(dialog).getMessage().toString());
        assertEquals(none.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shadowOf(none).clickMenuItem(R.id.more_info);
        idleUntil(() -> true);
        assertNull(shadowOf(none).getNextStartedActivity());

        // An id with no document leaves only the title, from the extra; format and the character
        // rows stay empty.
        ComicInfoActivity missing = openComic("Lost", "nope");
        assertEquals("Lost", text(missing, R.id.comicTitle));
        assertEquals("", text(missing, R.id.comicFormat));
        assertEquals(0, ((LinearLayout) missing.findViewById(R.id.linearLayout)).getChildCount());

        // Comic 40002 has a format but no description or variant description; those views stay
        // empty rather than showing any placeholder.
        ComicInfoActivity noTexts = openComic("15 Love (2011) #1", "40002");
        assertEquals("Digital Comic", text(noTexts, R.id.comicFormat));
        assertEquals("", text(noTexts, R.id.comicDescription));
        assertEquals("", text(noTexts, R.id.comicVariantDescription));
    }
}
