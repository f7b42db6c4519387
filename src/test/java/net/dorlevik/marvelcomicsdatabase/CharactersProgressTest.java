/*
 * Checks that a MainActivity rebuilt by recreate hides both the progress bar and the loading text
 * once its list reaches 1000 names. It first waits for the six characters the test database starts
 * with. It then writes 994 more with merge (6 + 994 = 1000) and waits on the recreated activity's
 * own list.
 */
package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Its own class: the 1000 names it writes would stay in the other tests' database. */
@RunWith(RobolectricTestRunner.class)
public class CharactersProgressTest {

    @Test
    public void recreatedScreenHidesItsProgressAtAThousandNames() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);
        // The recreate comes only after the first load has fully arrived.
        idleUntil(() -> list.getAdapter().getItemCount() == 6);

        controller.recreate();
        for (int i = 0; i < 994; i++) {
            // The ids run from "20" to "2993", so the "2" prefix keeps them apart from the
            // starting characters' ids such as 1003 and 1011.
            FirebaseFirestore.getInstance().collection("characters").document("2" + i)
                    .set(Collections.<String, Object>singletonMap("name", "Extra " + i), SetOptions.merge());
        }
        RecyclerView recreated = controller.get().findViewById(R.id.recycler_view);
        // Waits, within the 15 s limit of idleUntil, until the recreated adapter lists all 1000
        // names.
        idleUntil(() -> recreated.getAdapter().getItemCount() == 1000);

        assertEquals(View.GONE, controller.get().findViewById(R.id.progressbar_recyclerview).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading).getVisibility());
    }
}
