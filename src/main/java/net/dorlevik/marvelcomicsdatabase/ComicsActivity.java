/*
 * Shows a searchable list of comics from the static DataArrays title, thumbnail and id lists, and
 * fills them through a loader from the Firestore "comics" collection. The loader registers a
 * snapshot listener that appends a title, id and thumbnail per document. A callback on comicTitle
 * turns each insertion into deliverResult, which hides the progress UI and reaches onLoadFinished
 * to redraw the list. The lists and the loader's activity reference are static, so a later visit
 * reuses cached titles and skips the fetch; the first cached title already counts as a finished
 * load.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.dorlevik.marvelcomicsdatabase.data.ComicsAdapter;
import net.dorlevik.marvelcomicsdatabase.data.DataArrays;

public class ComicsActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Integer> {

    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);
        // Loader id 1; after a rotation the existing loader and its listener are reused rather
        // than created again.
        getLoaderManager().initLoader(1, null, this);
        // A loader kept through a rotation updates this screen, not the one it was made for.
        UpdateAdapterLoader.wactivity = new WeakReference<>(this);

        Volley.newRequestQueue(this);

        ProgressBar progressBar = findViewById(R.id.progressbar_recyclerview);
        TextView textView = findViewById(R.id.loading);
        // Titles cached from an earlier visit mean the list is already filled, so the progress UI
        // starts hidden.
        if (DataArrays.comicTitle.size() > 0) {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        // Built over the shared lists the loader appends to, and redrawn from onLoadFinished.
        ComicsAdapter adapter = new ComicsAdapter(this, DataArrays.comicTitle, DataArrays.comicThumbnail, DataArrays.comicID);
        SearchView searchView = findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setQueryHint(getString(R.string.comic));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryRefinementEnabled(true);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // False leaves a submit to the SearchView's default handling; filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        // Restores the scroll position only when a saved one exists.
        if (savedInstanceState != null && savedInstanceState.containsKey("position")) {

            Parcelable position = savedInstanceState.getParcelable("position");
            ((LinearLayoutManager) layoutManager).onRestoreInstanceState(position);


        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (layoutManager != null) {
            // Saved under the "position" key that onCreate checks for.
            savedInstanceState.putParcelable("position", ((LinearLayoutManager) layoutManager).onSaveInstanceState());
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        // Called only when no loader with id 1 exists yet; the constructor records this activity
        // in the static reference.
        return new UpdateAdapterLoader(this);
    }

    /**
     * Called with each new count; deliverResult handles the progress UI directly, so this only
     * tells the list that DataArrays' lists have grown.
     */
    @Override
    public void onLoadFinished(Loader loader, Integer data) {
        ((RecyclerView) findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


    private static class UpdateAdapterLoader extends AsyncTaskLoader<Integer> {

        /**
         * Static, so the newest activity replaces the old one for every loader; weak, so it does
         * not keep a closed activity alive.
         */
        static WeakReference<Activity> wactivity;
        /**
         * The Firestore instance used by loadInBackground.
         */
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // One snapshot listener and one list callback a loader, released when it is reset.
        private ListenerRegistration registration;
        private ObservableList.OnListChangedCallback<ObservableList<String>> callback;

        // constructor
        private UpdateAdapterLoader(Activity activity) {
            super(activity);
            wactivity = new WeakReference<>(activity);

            if (DataArrays.comicTitle.size() < 0) {

                DataArrays.comicTitle = new ObservableArrayList<>();
                DataArrays.comicThumbnail = new ArrayList<>();
                DataArrays.comicID = new ArrayList<>();
            }
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // Fetches only when no title is cached and this loader has not started its fetch yet.
            // Any cached data skips the network entirely.
            if (DataArrays.comicTitle.size() == 0 && callback == null) {

                // Starts loadInBackground on a worker thread.
                forceLoad();

                // The stored activity must still be alive, or get() returns null and this line
                // throws.
                TextView textView = wactivity.get().findViewById(R.id.loading);
                textView.setText(getContext().getString(R.string.loadingComics));

                // The callback is kept in a field so onReset can detach it, and its non-null value
                // stops a later start from fetching again.
                DataArrays.comicTitle.addOnListChangedCallback(callback = new ObservableList.OnListChangedCallback<ObservableList<String>>() {
                    @Override
                    public void onItemRangeInserted(ObservableList<String> sender, int positionStart, int itemCount) {

                        // Each insertion into comicTitle reports the list's new size.
                        deliverResult(DataArrays.comicTitle.size());
                    }

                    @Override
                    public void onChanged(ObservableList<String> sender) {

                    }

                    @Override
                    public void onItemRangeChanged(ObservableList<String> sender, int positionStart, int itemCount) {

                    }

                    @Override
                    public void onItemRangeMoved(ObservableList<String> sender, int fromPosition, int toPosition, int itemCount) {

                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList<String> sender, int positionStart, int itemCount) {

                    }
                });
            }
        }

        @Override
        public Integer loadInBackground() {

            // Matches only documents whose title equals this one fixed string exactly, so the list
            // holds just those.
            final Query comicsQuery = db.collection("comics").whereEqualTo("title", "15 Love (2011) #1");
            registration = comicsQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot doc, FirebaseFirestoreException e) {
                    // A failed query brings no snapshot; the failure is logged.
                    if (e != null) {
                        Log.e("Comics: ", "Query failed", e);
                        return;
                    }

                    // Iterates every document in each snapshot, not only the changes as the
                    // character list does. A later snapshot therefore appends all its documents
                    // again: one matching document edited once leaves two entries in each list.
                    for (DocumentSnapshot d : doc) {
                        DataArrays.addComicTitle(d.getString("title"));
                        DataArrays.addComicID(d.getId());
                        DataArrays.addComicThumbnail(d.getString("thumbnail"));

                        // Logs each appended title, its thumbnail and the running size.
                        Log.e("Title: ", d.getString("title"));
                        Log.e("Thumbnail ", d.getString("thumbnail"));
                        Log.e("Size: ", String.valueOf(DataArrays.comicTitle.size()));

                    }
                }
            });
            // Returns the count at registration time, before any snapshot arrives; later growth
            // comes through the list callback.
            return DataArrays.comicTitle.size();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Detaches the callback, then stops the listener so no more documents are appended.
            DataArrays.comicTitle.removeOnListChangedCallback(callback);
            if (registration != null) {
                registration.remove();
            }
        }

        // Called on main thread with resulting data from background work
        @Override
        public void deliverResult(Integer data) {
            // Passes the count on to onLoadFinished while the loader is started.
            super.deliverResult(data);

            ProgressBar progressBar = wactivity.get().findViewById(R.id.progressbar_recyclerview);
            TextView textView = wactivity.get().findViewById(R.id.loading);

            // The first title hides the progress UI, unlike the character list's 1000 threshold: a
            // size of 0 keeps it shown and 1 hides it.
            if (DataArrays.comicTitle.size() > 0) {

                progressBar.setVisibility(ProgressBar.GONE);
                textView.setVisibility(TextView.GONE);

            }
        }
    }
}
