/*
 * Shows characters in a RecyclerView using four string lists that pair by index: name, image URL,
 * id and wiki link. The adapter keeps the full lists and a filtered set of the same four. Binding,
 * item count and fast-scroll section names all read only the filtered set. The Filter builds new
 * filtered lists off the main thread and swaps all four in together. Tapping a row's image opens
 * PosterActivity with the image URL, and tapping the card opens CharacterWikiActivity with the
 * wiki link.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import net.dorlevik.marvelcomicsdatabase.CharacterWikiActivity;
import net.dorlevik.marvelcomicsdatabase.PosterActivity;
import net.dorlevik.marvelcomicsdatabase.R;

public class CharactersAdapter extends RecyclerView.Adapter<CharactersAdapter.ViewHolder> implements Filterable, FastScrollRecyclerView.SectionedAdapter {
    private Context context;

    /**
     * Each pair is a full list and its filtered view, and the two must stay index-aligned with the
     * other pairs.
     */
    private ArrayList<String> character, filteredCharacter;

    private ArrayList<String> image, filteredImage;

    private ArrayList<String> id, filteredID;

    private ArrayList<String> wiki, filteredWiki;

    /**
     * The four lists must be the same length and in the same order. Each filtered field starts as
     * the very same list object as its full list, not a copy, so changes other code makes to these
     * lists show up here until the first filter with a non-empty query.
     */
    public CharactersAdapter(Context context, FragmentManager fragmentManager, ArrayList<String> character,
                             ArrayList<String> image, ArrayList<String> id, ArrayList<String> wiki) {
        this.context = context;

        this.character = character;
        this.filteredCharacter = character;

        this.image = image;
        this.filteredImage = image;

        this.id = id;
        this.filteredID = id;

        this.wiki = wiki;
        this.filteredWiki = wiki;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.characters,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        // Both the text and the image come from the filtered lists, so after a filter the row
        // shows the match at that position, not the original entry.
        holder.name.setText(filteredCharacter.get(holder.getAdapterPosition()));
        Glide.with(context).load(filteredImage.get(holder.getAdapterPosition()))
                .into(holder.image);
        // This is captured at bind time, so the image click uses the index the row had when it was
        // bound. The card listener below asks the holder for its position when it is clicked
        // instead.
        final int position = holder.getAdapterPosition();

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PosterActivity.class);
                intent.putExtra("image", filteredImage.get(position));
                context.startActivity(intent);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CharacterWikiActivity.class);
                // The position is read at click time, so the wiki link matches whatever row the
                // card currently holds.
                intent.putExtra("wiki", filteredWiki.get(holder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so a query that matches nothing shows an empty
        // list.
        return filteredCharacter.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        private CardView cardView;

        private TextView name;

        /**
         * Looks up the three child views once per inflated row so binding does not have to search
         * for them again.
         */
        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.character);
            name = itemView.findViewById(R.id.name);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // One FilterResults object is shared by every call to this Filter instance. Each
            // getFilter call creates a new Filter with its own FilterResults.
            FilterResults results = new FilterResults();

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on the filter's worker thread, so it fills lists of its own; only
                // publishResults, on the main thread, puts them in the adapter's fields.
                ArrayList<String> filteredCharacter, filteredImage, filteredID, filteredWiki;
                // An empty query puts the full lists back as they are. The query must not be null,
                // because length() is called on it.
                if (charSequence.length() == 0) {
                    filteredCharacter = character;
                    filteredImage = image;
                    filteredID = id;
                    filteredWiki = wiki;
                } else {
                    filteredCharacter = new ArrayList<>();
                    filteredImage = new ArrayList<>();
                    filteredID = new ArrayList<>();
                    filteredWiki = new ArrayList<>();

                    for (int i=0;i<character.size();i++) {
                        String s = character.get(i);
                        // The name and query are both lowercased before a substring match. For
                        // example, the query "Man" becomes "man", which is found in "iron man", so
                        // the image, id and wiki at that same index are also kept.
                        if (s.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredCharacter.add(s);
                            filteredImage.add(image.get(i));
                            filteredID.add(id.get(i));
                            filteredWiki.add(wiki.get(i));
                        }
                    }
                }

                // The lists are packed in a fixed order: 0 name, 1 image, 2 id, 3 wiki.
                // publishResults reads them back by these same indexes. count is therefore always
                // 4 and is not the number of matches.
                ArrayList<ArrayList<String>> list = new ArrayList<>();
                list.add(filteredCharacter);
                list.add(filteredImage);
                list.add(filteredID);
                list.add(filteredWiki);

                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                ArrayList<ArrayList<String>> list = (ArrayList<ArrayList<String>>)
                        filterResults.values;
                // All four fields are replaced together on the main thread so the lists never go
                // out of step. notifyDataSetChanged then redraws every row.
                filteredCharacter = list.get(0);
                filteredImage = list.get(1);
                filteredID = list.get(2);
                filteredWiki = list.get(3);
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the full filtered name at the given position.
        return filteredCharacter.get(position);
    }
}
