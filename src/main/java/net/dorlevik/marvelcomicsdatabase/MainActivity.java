/*
 * This activity only hosts the activity_main layout and the options menu. The list and its loading
 * state come from that layout's contents. The one menu entry handled here, R.id.comics, starts
 * ComicsActivity.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows CharactersFragment, and opens ComicsActivity from the options menu.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.comics) {
            startActivity(new Intent(this, ComicsActivity.class));
            return true;
        }
        // Other items fall through to the framework's default handling, which returns false.
        return super.onOptionsItemSelected(item);
    }
}
