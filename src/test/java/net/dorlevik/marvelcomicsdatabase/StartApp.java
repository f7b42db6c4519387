/*
 * StartApp waits for the first laid-out row and then prints each visible row's name. Only laid-out
 * rows are printed, so the tall h800dp screen is set to lay out more of them. It asserts nothing,
 * so it fails only if no row appears within the 15 s limit of idleUntil.
 */
package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.CharactersTest.shownNames;
import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app (MainActivity) under Robolectric on the Firestore stand-in's data and
 * prints the names that the list shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() > 0);
        for (String name : shownNames(list)) {
            System.out.println(name);
        }
    }
}
