/*
 * Shows the details of one comic whose title and Firestore id come in the starting intent.
 * onCreate reads the "comics" document once and maps it to ComicsModel. From it, the screen fills
 * the cover, issue number, format and page count, a role row and a name row for each creator, and
 * a link-styled row for each character. Tapping the cover opens PosterActivity with the cover
 * path, and tapping a character looks the name up in "characters" and opens CharacterWikiActivity
 * with its wiki value. The more-info menu item reads the same document again for its "detail"
 * value, and without an id only a dialog is shown and no read is made.
 */
package net.dorlevik.marvelcomicsdatabase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorlevik.marvelcomicsdatabase.data.ComicsModel;

public class ComicInfoActivity extends Activity {

    private LinearLayout linearLayoutCharacters;
    /**
     * Two parallel columns: row i of each holds the role and the name of the same creator.
     */
    private LinearLayout linearLayoutCreators, linearLayoutRole;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private ImageView image;
    /**
     * Set when the document loads and read by the cover's click handler.
     */
    private String imagePath;
    /**
     * Kept as a field so the options menu can read the same document later; null when the intent
     * carried no id.
     */
    private String id;


    @SuppressLint("ResourceType")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The title comes straight from the intent, so it shows even when the document read fails.
        final String title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");

        setContentView(R.layout.activity_comic_info);
        image = findViewById(R.id.cover);
        linearLayoutCharacters = findViewById(R.id.linearLayout);
        linearLayoutCreators = findViewById(R.id.linearLayoutCreators);
        linearLayoutRole = findViewById(R.id.linearLayoutRole);

        TextView titleTextView = findViewById(R.id.comicTitle);
        titleTextView.setText(title);


        // One parameter object shared by every row added below: wrap-content size, with 30 px left
        // and bottom margins.
        final LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        mParam.setMargins(30, 0, 0, 30);

        // Without an id there is no document to read, so only a dialog appears; its OK button just
        // closes it.
        if (id == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_comic)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button

                        }
                    });
            builder.create();
            builder.show();

        } else {
            Log.e("ID: ", id);
            // A one-time read, not a listener, so later changes to the document are not shown
            // until the screen is opened again.
            db.collection("comics").document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                    // If the read fails or the document is missing, only the title from the
                    // intent is shown.
                    if (task.isSuccessful() && task.getResult().exists()) {
                        // Maps the document's fields onto ComicsModel.
                        ComicsModel comics = task.getResult().toObject(ComicsModel.class);

                        ArrayList<String> characters = comics.getCharacters();
                        HashMap<String, String> map = comics.getCreators();
                        ArrayList<String> creatorsList = comics.getCreatorsList();
                        imagePath = comics.getThumbnail();
                        // Glide loads the cover asynchronously with the application context.
                        Glide.with(getApplicationContext()).load(imagePath).into(image);

                        image.setClickable(true);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent posterIntent = new Intent(getApplicationContext(), PosterActivity.class);
                                posterIntent.putExtra("image", imagePath);
                                startActivity(posterIntent);
                            }
                        });

                        TextView issueNumber = findViewById(R.id.comicIssueNumber);
                        issueNumber.setText(String.valueOf(comics.getIssueNumber()));

                        TextView comicFormat = findViewById(R.id.comicFormat);
                        comicFormat.setText(comics.getFormat());

                        TextView comicPageCount = findViewById(R.id.comicPageCount);
                        comicPageCount.setText(String.valueOf(comics.getPageCount()));

                        // Walks indexes 0 to map.size() - 1, taking the name at each index from
                        // creatorsList and its role from the map; for example, a map {X=Writer}
                        // with list [X] gives the row "Writer: " beside "X". creatorsList must
                        // hold at least as many entries as the map, or get throws. When
                        // creatorsList is null, the name stays empty and the role is the map's
                        // value under the empty key, which prints as "null: " when there is none.
                        if (map != null) {
                            for (int i = 0; i < map.size(); i++) {
                                String creatorName = "";
                                String creatorRole = "";

                                if (creatorsList != null) {
                                    creatorName = creatorsList.get(i);
                                }
                                creatorRole = map.get(creatorName) + ": ";

                                linearLayoutCreators.setOrientation(LinearLayout.VERTICAL);
                                linearLayoutRole.setOrientation(LinearLayout.VERTICAL);

                                TextView tvRole = new TextView(getApplicationContext());
                                tvRole.setText(creatorRole);
                                tvRole.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                                linearLayoutRole.addView(tvRole, mParam);

                                TextView tvName = new TextView(getApplicationContext());
                                tvName.setText(creatorName);
                                linearLayoutCreators.addView(tvName, mParam);
                            }
                        }

                        // Needs a non-null characters list; each name becomes its own row.
                        for (String characterName : characters) {
                            Log.e("characters: ", characterName);
                            // Underlined blue text over the whole name marks the row as a link.
                            SpannableString spanString = SpannableString.valueOf(characterName);
                            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                            linearLayoutCharacters.setOrientation(LinearLayout.VERTICAL);
                            final TextView textView = new TextView(getApplicationContext());
                            textView.setText(spanString);

                            textView.setTextColor(Color.BLUE);
                            linearLayoutCharacters.addView(textView, mParam);

                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The name is looked up again on every tap, once. Every
                                    // matching character starts its own CharacterWikiActivity with
                                    // that document's "wiki" value; a failed read starts none.
                                    Query query = db.collection("characters").whereEqualTo("name", characterName);
                                    // One intent per tap, shared by every match, each match
                                    // overwriting "wiki" before its start. FLAG_ACTIVITY_NEW_TASK
                                    // is set below because the activity is started from the
                                    // application context, not from an activity.
                                    final Intent intent = new Intent(getApplicationContext(), CharacterWikiActivity.class);
                                    query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot documentSnapshots) {
                                            for (DocumentSnapshot doc : documentSnapshots) {
                                                intent.putExtra("wiki", doc.getString("wiki"));
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getApplicationContext().startActivity(intent);
                                            }
                                        }

                                    });

                                }
                            });

                        }

                        // The literal text "null" marks an absent description and leaves the
                        // layout's own text in place; a getter returning a real null would throw
                        // on equals.
                        if (!comics.getVariantDescription().equals("null")) {
                            TextView comicVariantDescription = findViewById(R.id.comicVariantDescription);
                            comicVariantDescription.setText(comics.getVariantDescription());
                        }

                        // Same rule as for the variant description.
                        if (!comics.getDescription().equals("null")) {
                            TextView comicDescription = findViewById(R.id.comicDescription);
                            comicDescription.setText(comics.getDescription());
                        }

                    }
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the more-info item to the options menu.
        getMenuInflater().inflate(R.menu.more_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens the document's "detail" value in CharacterWikiActivity, read once; a failed
            // read opens nothing, and without an id there is no document to read.
            case R.id.more_info:

                // Returning true still marks the item as handled.
                if (id == null) {
                    return true;
                }
                DocumentReference comicDetail = db.collection("comics").document(id);
                // The "detail" value is passed under the same "wiki" key that the character rows
                // use.
                comicDetail.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot doc) {

                        Intent intent = new Intent(getApplicationContext(), CharacterWikiActivity.class);
                        intent.putExtra("wiki", doc.getString("detail"));
                        // Started from this activity itself, so no new-task flag is set here.
                        startActivity(intent);
                    }
                });

                return true;

            default:
                // Other items keep the default handling.
                return super.onOptionsItemSelected(item);

        }
    }

}
