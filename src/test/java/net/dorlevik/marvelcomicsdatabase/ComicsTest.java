package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.CharactersTest.shownNames;
import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComicsTest {

    private static ComicsActivity openComics() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.comics);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ComicsActivity.class, intent).setup().get();
    }

    private static ComicInfoActivity openComic(String title, String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicInfoActivity.class)
                .putExtra("title", title).putExtra("id", id);
        ComicInfoActivity activity = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        idleUntil(() -> true);
        return activity;
    }

    private static String text(ComicInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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

        assertEquals(Arrays.asList("15 Love (2011) #1", "15 Love (2011) #1"), shownNames(list));
        assertTrue(list.getChildAt(1).findViewById(R.id.character).getTag() != null);
    }

    @Test
    public void searchNarrowsComicsByTitle() throws Exception {
        ComicsActivity activity = openComics();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 2);
        SearchView search = activity.findViewById(R.id.search);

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
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(comics).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("40001", intent.getStringExtra("id"));

        ComicInfoActivity info = openComic(intent.getStringExtra("title"), intent.getStringExtra("id"));

        assertEquals("15 Love (2011) #1", text(info, R.id.comicTitle));
        assertEquals("1", text(info, R.id.comicIssueNumber));
        assertEquals("Comic", text(info, R.id.comicFormat));
        assertEquals("32", text(info, R.id.comicPageCount));
        assertEquals("Cover by Rosa Lind", text(info, R.id.comicVariantDescription));
        assertEquals("Ash Walker meets Blue Comet on the court.", text(info, R.id.comicDescription));
        assertEquals(Arrays.asList("writer: ", "penciller: "), rows(info.findViewById(R.id.linearLayoutRole)));
        assertEquals(Arrays.asList("Lee Park", "Rosa Lind"), rows(info.findViewById(R.id.linearLayoutCreators)));
        assertEquals(Arrays.asList("Ash Walker", "Blue Comet"), rows(info.findViewById(R.id.linearLayout)));
        assertTrue(info.findViewById(R.id.cover).getTag() != null);
    }

    @Test
    public void coverCharacterAndMoreInfoOpenTheirPages() throws Exception {
        ComicInfoActivity info = openComic("15 Love (2011) #1", "40001");

        info.findViewById(R.id.cover).performClick();
        Intent poster = shadowOf(info).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("http://localhost/images/comic_40001.jpg", poster.getStringExtra("image"));

        ((LinearLayout) info.findViewById(R.id.linearLayout)).getChildAt(1).performClick();
        idleUntil(() -> true);
        Intent wiki = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CharacterWikiActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("http://marvel.com/universe/Blue_Comet", wiki.getStringExtra("wiki"));

        shadowOf(info).clickMenuItem(R.id.more_info);
        idleUntil(() -> true);
        Intent detail = shadowOf(info).getNextStartedActivity();
        assertEquals(CharacterWikiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://marvel.com/comics/issue/40001", detail.getStringExtra("wiki"));
    }

    @Test
    public void withoutIdADialogWithoutDocumentOnlyTheTitleAndNullTextsStayEmpty() throws Exception {
        ComicInfoActivity none = openComic("Lost", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(none.getString(R.string.no_comic), shadowOf(dialog).getMessage().toString());
        assertEquals(none.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        ComicInfoActivity missing = openComic("Lost", "nope");
        assertEquals("Lost", text(missing, R.id.comicTitle));
        assertEquals("", text(missing, R.id.comicFormat));
        assertEquals(0, ((LinearLayout) missing.findViewById(R.id.linearLayout)).getChildCount());

        ComicInfoActivity noTexts = openComic("15 Love (2011) #1", "40002");
        assertEquals("Digital Comic", text(noTexts, R.id.comicFormat));
        assertEquals("", text(noTexts, R.id.comicDescription));
        assertEquals("", text(noTexts, R.id.comicVariantDescription));
    }
}
