/*
 * Shows a searchable, scrollable list of characters from the static lists in DataArrays, and fills
 * those lists from the Firestore "characters" collection through a loader. The loader's
 * constructor may swap in empty lists. Its loadInBackground registers a snapshot listener that
 * appends a name, id, wiki and image for each document change. A callback on characterNames turns
 * each insertion into deliverResult, which reaches onLoadFinished so the adapter redraws. The
 * lists and the loader's activity reference are static, so they outlive this fragment and are
 * shared with every later instance, and the fetch is skipped whenever 1000 or more names are
 * already cached.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.app.Activity;
import android.app.Fragment;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.dorlevik.marvelcomicsdatabase.data.CharactersAdapter;
import net.dorlevik.marvelcomicsdatabase.data.DataArrays;

/**
 * Takes the loader's Integer results, each the current number of character names, and uses them
 * only as a signal to redraw the list.
 */
public class CharactersFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Integer> {

    /**
     * Set in onActivityCreated and read in onSaveInstanceState, which checks it for null in case
     * it was never set.
     */
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Loader id 2 is created here, before onActivityCreated builds the adapter, because the
        // loader's constructor may replace the DataArrays lists with new empty ones and the
        // adapter must be given those new lists. After a rotation the existing loader with this id
        // is reused, so its constructor does not run again.
        getLoaderManager().initLoader(2, null, this);
        // A loader kept through a rotation updates this screen, not the one it was made for.
        UpdateAdapterLoader.wactivity = new WeakReference<>(getActivity());
        return inflater.inflate(R.layout.recyclerview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the DataArrays fields only now, after initLoader, so it gets the lists the loader
        // may have just replaced.
        CharactersAdapter adapter = new CharactersAdapter(getActivity(), getFragmentManager(), DataArrays.characterNames, DataArrays.characterImages, DataArrays.id, DataArrays.wiki);
        SearchView searchView = getView().findViewById(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setQueryHint(getString(R.string.character));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryRefinementEnabled(true);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves a submit to the SearchView's default handling; the list
                // is already filtered as the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every text change, so the list narrows with each character typed.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        ProgressBar progressBar = getView().findViewById(R.id.progressbar_recyclerview);
        TextView textView = getView().findViewById(R.id.loading);
        // A cache of more than 1000 names counts as a finished load, so the progress bar and
        // loading text are hidden from the start instead of waiting for deliverResult.
        if (DataArrays.characterNames.size() > 1000) {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = getView().findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        // Only a recreated fragment restores the scroll position saved under "position"; a fresh
        // one starts at the top.
        if (savedInstanceState != null) {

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
            // Stored under the same "position" key that onActivityCreated reads back.
            savedInstanceState.putParcelable("position", ((LinearLayoutManager) layoutManager).onSaveInstanceState());
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        // Runs only when LoaderManager has no loader with this id yet; the constructor stores the
        // activity in the static reference.
        return new UpdateAdapterLoader(getActivity());
    }

    /**
     * Called with each new count; deliverResult updates the progress UI itself, so this only
     * tells the list that DataArrays' lists have grown.
     */
    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        ((RecyclerView) getView().findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }

    /**
     * Fills the DataArrays character lists from Firestore. The Integer it reports is the current
     * size of DataArrays.characterNames.
     */
    private static class UpdateAdapterLoader extends AsyncTaskLoader<Integer> {

        /**
         * Weak so the loader does not keep the activity alive. Because it is static, each new
         * loader, and each new screen, overwrites it for every instance.
         */
        static WeakReference<Activity> wactivity;

        // One snapshot listener and one list callback a loader, released when it is reset.
        private ListenerRegistration registration;
        private ObservableList.OnListChangedCallback<ObservableList<String>> callback;

        // constructor
        private UpdateAdapterLoader(Activity activity) {
            super(activity);
            // Points the shared static reference at the newest activity, replacing any older one.
            wactivity = new WeakReference<>(activity);

            // Fewer than 1000 cached names count as an unfinished load, so all four lists are
            // replaced together with empty ones. Replacing them together keeps them index-aligned,
            // since the listener appends one entry to each per document; a partial set of, say,
            // 400 names is dropped and the fetch starts from zero.
            if (DataArrays.characterNames.size() < 1000) {
                DataArrays.characterNames = new ObservableArrayList<>();
                DataArrays.characterImages = new ArrayList<>();
                DataArrays.id = new ArrayList<>();
                DataArrays.wiki = new ArrayList<>();
            }
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();

            // With 1000 or more names cached, or once this loader has started its fetch, no fetch
            // starts and no list callback is added.
            if (DataArrays.characterNames.size() < 1000 && callback == null) {

                // Runs loadInBackground on a worker thread; it only registers the snapshot
                // listener and returns.
                forceLoad();

                // Uses whichever activity was stored last; it must still be alive here, because
                // get() returning null would throw.
                TextView textView = wactivity.get().findViewById(R.id.loading);
                textView.setText(getContext().getString(R.string.loadingCharacters));

                // Each insertion into characterNames delivers the new size. This lets deliverResult
                // hide the progress UI once 1000 names are in.
                DataArrays.characterNames.addOnListChangedCallback(callback = new ObservableList.OnListChangedCallback<ObservableList<String>>() {
                    @Override
                    public void onChanged(ObservableList<String> sender) {

                    }

                    @Override
                    public void onItemRangeChanged(ObservableList<String> sender, int positionStart, int itemCount) {

                    }

                    @Override
                    public void onItemRangeInserted(ObservableList<String> sender, int positionStart, int itemCount) {
                        deliverResult(DataArrays.characterNames.size());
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

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The listener stays registered after loadInBackground returns, so every later change
            // in the collection arrives here until onReset removes it. Results come sorted by the
            // name field.
            registration = db.collection("characters").orderBy("name").addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                    // A failed query brings no snapshot.
                    if (e != null) {
                        return;
                    }

                    // Reads only the changes in each snapshot. The first snapshot lists every
                    // document as a change, in name order, and each later one lists only what
                    // changed; each change is appended whatever its type.
                    for (DocumentChange doc : documentSnapshots.getDocumentChanges()) {

                        DataArrays.addCharacters(doc.getDocument().getString("name"));
                        DataArrays.addCharacterID(doc.getDocument().getId());
                        DataArrays.addCharacterWiki(doc.getDocument().getString("wiki"));
                        DataArrays.addCharacterImages(doc.getDocument().getString("image"));
                        Log.e("Names: ", doc.getDocument().getString("name"));
                    }

                }
            });
            // Returns the count at the moment the listener is registered, before any snapshot has
            // arrived, usually 0 after the constructor emptied the lists; growth is reported later
            // through the list callback.
            return DataArrays.characterNames.size();
        }

        @Override
        protected void onReset() {
            super.onReset();
            // Detaches the callback from the shared list so it no longer calls into this loader,
            // then stops the Firestore listener so no further documents are appended.
            DataArrays.characterNames.removeOnListChangedCallback(callback);
            if (registration != null) {
                registration.remove();
            }
        }

        // Called on main thread with resulting data from background work
        @Override
        public void deliverResult(Integer data) {
            // The base class hands the count to onLoadFinished while the loader is started, which
            // redraws the list.
            super.deliverResult(data);

            ProgressBar progressBar = wactivity.get().findViewById(R.id.progressbar_recyclerview);
            TextView textView = wactivity.get().findViewById(R.id.loading);

            // Hides the progress UI once at least 1000 names are in: the 999th insertion leaves it
            // shown and the 1000th hides it.
            if (DataArrays.characterNames.size() >= 1000) {

                progressBar.setVisibility(ProgressBar.GONE);
                textView.setVisibility(TextView.GONE);

            }
        }
    }
}
