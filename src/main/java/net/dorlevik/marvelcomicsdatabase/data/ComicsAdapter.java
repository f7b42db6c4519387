/*
 * Binds comic rows to a RecyclerView from three index-aligned lists, where position i of title,
 * thumbnail and id describe one comic. Binding, counting and clicks read only the filtered*
 * fields. These start as the very lists passed in and are replaced together, as a trio, when the
 * Filter publishes results. Each query scans the source lists rather than the last result, so
 * changing the query can widen the rows again as well as narrow them.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.dorlevik.marvelcomicsdatabase.ComicInfoActivity;
import net.dorlevik.marvelcomicsdatabase.R;

/**
 * Shows comic rows from three parallel lists (title, thumbnail, id), filtered by title as
 * CharactersAdapter filters by name. A tap opens the comic in ComicInfoActivity.
 */
public class ComicsAdapter extends RecyclerView.Adapter<ComicsAdapter.ViewHolder> implements Filterable {
    /**
     * Used for Glide loads and to start ComicInfoActivity from a row tap.
     */
    private Context context;

    /**
     * Source and shown titles. The three source lists must have equal lengths, because filtering
     * reads thumbnail and id at the index of each matching title.
     */
    private ArrayList<String> title, filteredTitle;

    private ArrayList<String> thumbnail, filteredThumbnail;

    private ArrayList<String> id, filteredID;

    /**
     * Keeps references, not copies, so rows the caller later adds to these lists appear after a
     * notify, as long as no query has replaced the shown lists.
     */
    public ComicsAdapter(Context context, ArrayList<String> title, ArrayList<String> thumbnail,
                         ArrayList<String> id) {
        this.context = context;
        this.title = title;
        this.filteredTitle = title;
        this.thumbnail = thumbnail;
        this.filteredThumbnail = thumbnail;
        this.id = id;
        this.filteredID = id;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the characters row layout, which is why ViewHolder looks up the character and
        // name views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.characters,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        holder.title.setText(filteredTitle.get(i));
        Glide.with(context).load(filteredThumbnail.get(i)).into(holder.thumbnail);

        // A listener is set on every bind. It reads getAdapterPosition at tap time instead of i,
        // so the extras follow the row's current position after filtering.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ComicInfoActivity.class);
                // Title and id come from the shown lists, so after a filter they match the visible
                // row and not the source index.
                intent.putExtra("title", filteredTitle.get(holder.getAdapterPosition()));
                intent.putExtra("id", filteredID.get(holder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shown titles; the other two shown lists are always swapped in with
        // them, so all three have the same length.
        return filteredTitle.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        private TextView title;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The ids come from the characters layout: R.id.character shows the thumbnail and
            // R.id.name shows the title.
            thumbnail = itemView.findViewById(R.id.character);
            title = itemView.findViewById(R.id.name);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Order: 0 title, 1 thumbnail, 2 id. An empty query restores the source lists.
                ArrayList<ArrayList<String>> list = new ArrayList<>();
                if (charSequence.length() == 0) {
                    list.add(title);
                    list.add(thumbnail);
                    list.add(id);
                } else {
                    // Fresh lists are made so that a match keeps one common index across all
                    // three. For example, with titles ["15 Love (2011) #1", "Night Crew (2012)
                    // #4"] and query "LOVE", only index 0 is copied into each list.
                    for (int k = 0; k < 3; k++) {
                        list.add(new ArrayList<String>());
                    }
                    for (int i = 0; i < title.size(); i++) {
                        // Both sides are lower-cased, so this is a case-insensitive substring
                        // test: "love" and "LOVE" both match "15 Love (2011) #1".
                        if (title.get(i).toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            list.get(0).add(title.get(i));
                            list.get(1).add(thumbnail.get(i));
                            list.get(2).add(id.get(i));
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                // count is the number of lists, always 3, not the number of matches;
                // publishResults reads only values.
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Unchecked cast back to the list of three lists built in performFiltering, read
                // in the same order.
                ArrayList<ArrayList<String>> list = (ArrayList<ArrayList<String>>) filterResults.values;
                filteredTitle = list.get(0);
                filteredThumbnail = list.get(1);
                filteredID = list.get(2);
                // A full refresh is used because the shown set can change at any position; Filter
                // delivers publishResults on the main thread.
                notifyDataSetChanged();
            }
        };
    }
}
