/*
 * Enriches documents in the Firestore "characters" collection with fields parsed from each
 * document's linked wiki page. getCharacterBio stores the Volley queue and starts BioDB, which
 * reads the whole collection. For each document with a "wiki" link it builds an edit-page URL and
 * sends a GET request. The response listener cuts the raw markup out of the page, cleans it, and
 * splits it into "| " pieces. It then pulls up to nineteen character fields or two team fields
 * into one map, which is merge-written back to that document. The queue and two page-kind flags
 * are static and shared, and each run has a single map reused by all of that run's responses.
 */
package net.dorlevik.marvelcomicsdatabase.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Entry point for one enrichment pass. The class itself keeps only static state: the request
 * queue, and the isCharacter and isTeam flags declared at its end. These are read and written from
 * inside the nested task's anonymous callbacks rather than through any instance.
 */
public class GetBio {

    /**
     * Static so that the static nested BioDB and its anonymous listeners can reach it.
     * getCharacterBio assigns it before the task starts, and each StringRequest is added to it
     * later from inside the query callback. A second call to getCharacterBio replaces it for every
     * request that has not been added yet.
     */
    private static RequestQueue queue;

    /**
     * Starts one background pass and returns at once. It hands back nothing and gives no
     * completion signal, so a caller cannot tell from here when the Firestore writes have
     * finished.
     */
    public void getCharacterBio(RequestQueue requestQueue) throws JSONException {
        // This must come before execute, because the request listeners read the static queue when
        // they add each request, and they run only after the task has started.
        queue = requestQueue;
        // A fresh BioDB is created on each call because an AsyncTask instance can be executed only
        // once. By Android's AsyncTask rules, execute is expected to be called on the main thread.
        // No arguments are passed, and doInBackground ignores its parameters.
        new BioDB().execute();
    }

    /**
     * A static nested task, so it holds no reference to a GetBio instance. That is why the queue
     * and the page-kind flags it depends on are static fields of the outer class rather than
     * instance fields.
     */
    private static class BioDB extends AsyncTask<String, Void, String> {

        /**
         * This runs on a background thread but only starts the Firestore query and returns. Play
         * services Tasks call a listener registered without an executor on the main thread. So all
         * link parsing, request building, markup parsing and writing happen there, after this
         * method has already returned.
         */
        @Override
        protected String doInBackground(String... strings) {
            // The default Firestore instance is used both for the single read of the collection
            // and for every document's merge write further down.
            FirebaseFirestore bio_db = FirebaseFirestore.getInstance();
            // One map serves every document in this pass. The anonymous listeners capture the
            // variable, so it stays the same object while its contents are refilled. The map is
            // emptied at the start of each response and filled by the field extraction. It is then
            // handed to the merge write, and cleared again on write success, on request failure,
            // or for a document with no wiki link.
            Map<String, Object> bioMap = new HashMap<String, Object>();
            // Reads the whole collection once. Each document in the result can lead to at most one
            // HTTP request and, through that request's response, at most one merge write.
            bio_db.collection("characters")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A failed collection query leaves every document as it was.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Documents are visited in result order, but each document's work
                            // continues in its own response callback. When the queue delivers on
                            // the main thread, as Volley's default queue does, no response
                            // callback runs until this loop and the rest of this listener have
                            // returned.
                            for (DocumentSnapshot document : task.getResult()) { //For every character in the database
                                // Reset for every document so that a link from the previous
                                // document cannot carry over. It stays null unless the pattern
                                // below finds at least one slash in the link text.
                                String url = null;
                                // Documents without a "wiki" field take the else branch at the
                                // bottom of the loop, which only clears the shared map and logs a
                                // line. No request is sent for them.
                                if (document.contains("wiki")) { //If the character has a wiki link
                                    // getString gives null when the field holds null. The replace
                                    // calls inside the try then throw, url stays null, and the
                                    // document is skipped by the null check further down.
                                    String wiki = document.getString("wiki");
                                    // The catch takes any Throwable and does nothing. A failure
                                    // anywhere in this block only leaves url at whatever it held
                                    // before the failing step, which for a first-step failure is
                                    // null.
                                    try {
                                        // Parentheses are percent-encoded before the address is
                                        // cut out of the link. For example "Foo_(Bar)" becomes
                                        // "Foo_%28Bar%29", and that encoded form is what ends up
                                        // in the title parameter of the request.
                                        wiki = wiki.replace("(", "%28").replace(")", "%29");
                                        Pattern pattern = Pattern.compile("/[^?]+");
                                        Matcher matcher = pattern.matcher(wiki);
                                        // Each find resumes after the previous match, and url
                                        // keeps only the last one. A link with no slash after its
                                        // '?' yields a single match. A slash inside the query
                                        // string, as in "?a=b/c", would instead make "/c" the
                                        // final value.
                                        while (matcher.find()) {
                                            url = matcher.group();
                                        }
                                    } catch (Throwable ignored) {
                                    }
                                    // The null check matters because the regex may have found
                                    // nothing or the block above may have thrown before any match
                                    // was stored.
                                    if (url != null) {
                                        // Only the exact universe prefix in the first literal is
                                        // swapped for the full https index.php?title= address in
                                        // the second. So "//host-prefix/universe/Foo" ends with
                                        // Foo as the title parameter. A link that does not contain
                                        // that exact prefix keeps its scheme-less "//..." form
                                        // unchanged.
                                        url = url.replace("//marvel.com/universe/", "https://marvel.com/universe3zx/index.php?title=");
                                    }
                                    // Without a slash run there is no page to request, and the
                                    // document is left as it was.
                                    if (url == null) {
                                        continue;
                                    }
                                    // Request the edit page, which holds the raw wiki markup
                                    url = url + "&action=edit";
                                    // Logged at error level for every request, showing the final
                                    // address including the edit action, which makes each outgoing
                                    // page fetch visible in the log.
                                    Log.e("URL: ", url);
                                    // A GET whose whole body is handed to onResponse as one
                                    // string. A network or HTTP failure goes to onErrorResponse
                                    // instead, and then this document gets no write. The listeners
                                    // capture this iteration's document, so each response writes
                                    // back to the same document that produced its URL.
                                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                                            url,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // Stays null if the page has no read-only block. Any
                                                    // extraction case that runs then throws on the null
                                                    // array, and its catch ends that field without
                                                    // storing anything.
                                                    String[] wiki_data = null;
                                                    // Captures the read-only marker and the text after
                                                    // it up to the next '<'. The marker itself is part
                                                    // of the match and ends up in the first piece after
                                                    // the split. Any '<' inside the block would cut the
                                                    // capture short at that point.
                                                    Pattern pattern = Pattern.compile("readonly=\"readonly\">[^<]*");
                                                    Matcher matcher = pattern.matcher(response);
                                                    // If the page holds several read-only blocks, each
                                                    // pass overwrites the two flags and the piece array.
                                                    // Only the last block is therefore parsed into
                                                    // fields.
                                                    while (matcher.find()) {
                                                        String raw = matcher.group();
                                                        // The replacement order matters. "&amp;#39;" and
                                                        // "&amp;#34;" must be handled before the plain
                                                        // "&amp;". Otherwise "&amp;#39;" would first become
                                                        // "&#39;", and that is no longer a pattern this
                                                        // chain turns into an apostrophe. In the same way,
                                                        // "{{person}}" and "{{team}}" must go before "}}";
                                                        // removing "}}" first would leave "{{person" and
                                                        // "{{team" in the text.
                                                        raw = raw.replace("[[", "").replace("]]", "")
                                                                .replace("&quot;", "\"")
                                                                .replace("&amp;#39;", "'")
                                                                .replace("&amp;#34;", "\"")
                                                                .replace("&amp;", "&")
                                                                .replace("{{person}}", "")
                                                                .replace("{{team}}", "")
                                                                .replace("}}", "")
                                                                .replaceAll("Glossary:", "");
                                                        // A character page is recognised by the word
                                                        // "Powerbox" anywhere in the cleaned text. The check
                                                        // is case-sensitive, and the result goes into the
                                                        // shared static flag that every character case below
                                                        // reads.
                                                        isCharacter = raw.contains("Powerbox");
                                                        // Likewise, a lowercase "teambox" marks a team page.
                                                        // A page can set both flags, and then both the
                                                        // character loop and the team loop fill the map.
                                                        isTeam = raw.contains("teambox");
                                                        // The split argument is a regex, and the pipe is
                                                        // escaped so it means a literal '|' followed by one
                                                        // space. For example "x | real_name = Foo Bar |
                                                        // identity = Secret" gives "x ", "real_name = Foo
                                                        // Bar " and "identity = Secret". A pipe with no
                                                        // space after it does not split.
                                                        wiki_data = raw.split("\\| ");
                                                    }
                                                    // Nineteen keys. Each key is also the map key its
                                                    // value is stored under. Every key except bio_text
                                                    // is searched for as "key = ". The list is rebuilt
                                                    // for each response, and its order is the order in
                                                    // which the switch below tries the fields.
                                                    ArrayList<String> tags = new ArrayList<>();
                                                    tags.add("bio_text");
                                                    tags.add("real_name");
                                                    tags.add("identity");
                                                    tags.add("occupation");
                                                    tags.add("place_of_birth");
                                                    tags.add("groups");
                                                    tags.add("citizenship");
                                                    tags.add("education");
                                                    tags.add("aliases");
                                                    tags.add("relatives");
                                                    tags.add("height");
                                                    tags.add("weight");
                                                    tags.add("eyes");
                                                    tags.add("hair");
                                                    tags.add("powers");
                                                    tags.add("weapons");
                                                    tags.add("debut");
                                                    tags.add("origin");
                                                    tags.add("paraphernalia");
                                                    // Each response starts from an empty map, so every
                                                    // field parsed below reaches this document's write.
                                                    bioMap.clear();
                                                    // Each tag walks the whole piece array again, so one
                                                    // page is scanned nineteen times here and twice more
                                                    // in the team loop.
                                                    for (String tag: tags) {
                                                        // Every tag in the list has a matching case, so no
                                                        // tag passes through the switch without being
                                                        // handled.
                                                        switch (tag) {
                                                            // bio_text works differently from the other fields.
                                                            // It looks for the bare word rather than "bio_text =
                                                            // ", and keeps the text after that word up to the
                                                            // end of its piece. A long prose entry is therefore
                                                            // kept whole as long as it contains no "| ".
                                                            case "bio_text":
                                                                // Unlike every other character case, this one has no
                                                                // else branch. A page without a Powerbox leaves the
                                                                // map untouched at this step, and the next case
                                                                // empties it.
                                                                if (isCharacter) {
                                                                    // The try wraps the whole loop, not one piece. The
                                                                    // first exception, such as one from a null wiki_data
                                                                    // or from a too-short split, stops this tag for all
                                                                    // remaining pieces. Values already put into the map
                                                                    // stay there.
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            // After the split on "| ", the pipes still present
                                                                            // come from link syntax whose "[[" and "]]" were
                                                                            // stripped above. This keeps the link target and drops the
                                                                            // pipe with the word right after it. Example:
                                                                            // "groups = Foo|Bar, Baz" becomes "groups = Foo,
                                                                            // Baz". Only word characters are removed, so
                                                                            // "Foo|Bar Baz" gives "Foo Baz".
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            // These steps drop inline image names. "image:
                                                                            // Foo.jpg" and "image:Foo.jpg" both become
                                                                            // "image-Foo.jpg". Then "image-\w+" removes
                                                                            // "image-Foo", leaving ".jpg", which the step after
                                                                            // removes. Only the lowercase word "image" is
                                                                            // matched.
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            // replaceAll takes a regex, so the dot matches any
                                                                            // single character. "see .jpg here" gives "see
                                                                            // here" with two spaces, and any character followed
                                                                            // by "jpg" would be removed the same way.
                                                                            data = data.replaceAll(".jpg", "");
                                                                            // A piece that never mentions bio_text is skipped.
                                                                            // One that does is handled once per occurrence, each
                                                                            // time with the same split, so repeated occurrences
                                                                            // store the same value again.
                                                                            Pattern pat = Pattern.compile("bio_text");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                // The text after the first "bio_text", up to a
                                                                                // second one if present, is kept. For "bio_text =
                                                                                // Some text" the split gives "" and " = Some text".
                                                                                // If the word ends the piece, split drops the
                                                                                // trailing empty string, splt[1] does not exist, and
                                                                                // the exception ends this tag.
                                                                                String[] splt = data.split("bio_text");
                                                                                splt[1] = splt[1].replace("{{person}}", "");
                                                                                splt[1] = splt[1].replace("bio_text", "");
                                                                                // "= " is removed before the bare "=", so the space
                                                                                // after the equals sign goes with it. Example: " =
                                                                                // Some text}}" becomes " Some text}}" here and "
                                                                                // Some text" after the "}}" step; the leading space stays.
                                                                                // Every other '=' in the prose goes with the bare "=".
                                                                                splt[1] = splt[1].replace("= ", "");
                                                                                splt[1] = splt[1].replace(" = ", "");
                                                                                splt[1] = splt[1].replace("=", "");
                                                                                splt[1] = splt[1].replace("}}", "");
                                                                                splt[1] = splt[1].replaceAll("Glossary:", "");
                                                                                // A later piece that also contains "bio_text"
                                                                                // replaces this value, so the last such piece in
                                                                                // page order is the one written.
                                                                                bioMap.remove(tag);
                                                                                bioMap.put(tag, splt[1]);
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                }
                                                                break;
                                                            // The same steps serve every keyed field down to
                                                            // paraphernalia, with only the key changed. A piece
                                                            // is used when it contains the key followed by " = "
                                                            // anywhere, so a longer key ending in the same word
                                                            // also matches. Each match overwrites the earlier
                                                            // one, so the last matching piece in page order is
                                                            // stored. Text after the value up to the next "| ",
                                                            // such as a line break, stays in the stored string.
                                                            case "real_name":
                                                                // Pages without a Powerbox take the else branch
                                                                // below and get the map emptied instead of a value.
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            // realName is the cleaned copy used for the contains
                                                                            // check below, while the key matcher runs on data.
                                                                            String realName = data.replaceAll(".jpg", "");
                                                                            // The key is used as a regex. All the keys in these
                                                                            // cases consist of letters and underscores only, so
                                                                            // they match literally.
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            // A piece holding the key twice passes through this
                                                                            // loop twice and stores the same value twice,
                                                                            // leaving one entry.
                                                                            while (mat.find()) {
                                                                                if (realName.contains("real_name")) {
                                                                                    // Every " =" in the piece is removed, not just the
                                                                                    // one after the key. An equals sign inside the value
                                                                                    // therefore loses the space before it: "real_name =
                                                                                    // A = B" becomes "real_name A B".
                                                                                    realName = data.replaceAll(" =", "");
                                                                                    realName = "zyx" + realName;
                                                                                    // The "zyx" marker ties the removal to the very
                                                                                    // start of the piece, so only the leading key word
                                                                                    // and its space are stripped. Example: "real_name =
                                                                                    // Foo Bar" becomes "real_name Foo Bar" first, then
                                                                                    // "zyxreal_name Foo Bar", then "Foo Bar". \w also
                                                                                    // matches the underscore, so multi-word keys like
                                                                                    // "real_name" go in one match.
                                                                                    realName = realName.replaceAll("zyx\\w+ ", "");
                                                                                    // Removing and then putting leaves exactly one entry
                                                                                    // under the tag, holding this piece's value and
                                                                                    // replacing any earlier piece's value.
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, realName);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    // A page without a Powerbox empties the map here.
                                                                    // The map was already cleared at the start of this
                                                                    // response and bio_text adds nothing for such pages,
                                                                    // so it is empty either way. Each later character
                                                                    // case clears it again before the team loop runs.
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Same extraction keyed by "identity = ". For
                                                            // example "identity = Secret" is stored as "Secret".
                                                            case "identity":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String identity = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (identity.contains("identity")) {
                                                                                    identity = data.replaceAll(" =", "");
                                                                                    identity = "zyx" + identity;
                                                                                    identity = identity.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, identity);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "occupation = ". A value made of several
                                                            // piped links keeps only their targets. "occupation
                                                            // = Foo|foo, Bar" becomes "occupation = Foo, Bar"
                                                            // before the key is stripped, and "Foo, Bar" is
                                                            // stored.
                                                            case "occupation":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String occupation = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (occupation.contains("occupation")) {
                                                                                    occupation = data.replaceAll(" =", "");
                                                                                    occupation = "zyx" + occupation;
                                                                                    occupation = occupation.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, occupation);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "place_of_birth = ". The underscores are
                                                            // word characters, so the whole key is cut in one
                                                            // zyx step: "place_of_birth = Foo" gives "Foo".
                                                            case "place_of_birth":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String place_of_birth = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (place_of_birth.contains("place_of_birth")) {
                                                                                    place_of_birth = data.replaceAll(" =", "");
                                                                                    place_of_birth = "zyx" + place_of_birth;
                                                                                    place_of_birth = place_of_birth.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, place_of_birth);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "groups = ". No list is built: the commas
                                                            // between group names stay in one string, which is
                                                            // stored under the single key "groups".
                                                            case "groups":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String groups = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (groups.contains("groups")) {
                                                                                    groups = data.replaceAll(" =", "");
                                                                                    groups = "zyx" + groups;
                                                                                    groups = groups.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, groups);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "citizenship = ". The stored value is the
                                                            // raw text after the key, so "citizenship = Foo"
                                                            // gives "Foo" and punctuation inside the value is
                                                            // kept.
                                                            case "citizenship":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String citizenship = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (citizenship.contains("citizenship")) {
                                                                                    citizenship = data.replaceAll(" =", "");
                                                                                    citizenship = "zyx" + citizenship;
                                                                                    citizenship = citizenship.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, citizenship);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "education = ". An entry with nothing
                                                            // after the key still counts as a match. "education
                                                            // = " turns into "education ", then "zyxeducation ",
                                                            // and finally the empty string, which is stored.
                                                            case "education":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String education = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (education.contains("education")) {
                                                                                    education = data.replaceAll(" =", "");
                                                                                    education = "zyx" + education;
                                                                                    education = education.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, education);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "aliases = ". The zyx step removes one
                                                            // word and one space at the very start only, so the
                                                            // first alias is never cut. "aliases = Foo, Bar"
                                                            // gives "Foo, Bar".
                                                            case "aliases":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String aliases = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (aliases.contains("aliases")) {
                                                                                    aliases = data.replaceAll(" =", "");
                                                                                    aliases = "zyx" + aliases;
                                                                                    aliases = aliases.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, aliases);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "relatives = ". The cleanup removes only
                                                            // link brackets, some template text and piped words,
                                                            // so parenthesised notes stay. "relatives = Foo
                                                            // (father)" gives "Foo (father)".
                                                            case "relatives":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String relatives = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (relatives.contains("relatives")) {
                                                                                    relatives = data.replaceAll(" =", "");
                                                                                    relatives = "zyx" + relatives;
                                                                                    relatives = relatives.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, relatives);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Same extraction, keyed by "height = ". The value
                                                            // is kept as text, so "height = 6'2\"" stores 6'2"
                                                            // with the quote restored from "&quot;".
                                                            case "height":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String height = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (height.contains("height")) {
                                                                                    height = data.replaceAll(" =", "");
                                                                                    height = "zyx" + height;
                                                                                    height = height.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, height);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "weight = ". Like height it is kept as
                                                            // text with its units, so "weight = 200 lbs" is
                                                            // stored as "200 lbs".
                                                            case "weight":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String weight = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (weight.contains("weight")) {
                                                                                    weight = data.replaceAll(" =", "");
                                                                                    weight = "zyx" + weight;
                                                                                    weight = weight.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, weight);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "eyes = ". The value is one string, so
                                                            // "eyes = Blue" is stored as "Blue".
                                                            case "eyes":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String eyes = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (eyes.contains("eyes")) {
                                                                                    eyes = data.replaceAll(" =", "");
                                                                                    eyes = "zyx" + eyes;
                                                                                    eyes = eyes.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, eyes);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "hair = ". The same rules apply, so "hair
                                                            // = Black" is stored as "Black".
                                                            case "hair":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String hair = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (hair.contains("hair")) {
                                                                                    hair = data.replaceAll(" =", "");
                                                                                    hair = "zyx" + hair;
                                                                                    hair = hair.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, hair);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "powers = ". Prose values are where the
                                                            // removal of every " =" shows most: "powers = x = y"
                                                            // is stored as "x y".
                                                            case "powers":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String powers = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (powers.contains("powers")) {
                                                                                    powers = data.replaceAll(" =", "");
                                                                                    powers = "zyx" + powers;
                                                                                    powers = powers.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, powers);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "weapons = ". Like the other fields it
                                                            // falls back to no entry at all when no piece holds
                                                            // the key.
                                                            case "weapons":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String weapons = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (weapons.contains("weapons")) {
                                                                                    weapons = data.replaceAll(" =", "");
                                                                                    weapons = "zyx" + weapons;
                                                                                    weapons = weapons.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, weapons);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "debut = ". A piped link loses the word
                                                            // right after its pipe. "debut = Foo Vol 1 1|Foo 1"
                                                            // becomes "debut = Foo Vol 1 1 1", and "Foo Vol 1 1
                                                            // 1" is stored.
                                                            case "debut":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String debut = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (debut.contains("debut")) {
                                                                                    debut = data.replaceAll(" =", "");
                                                                                    debut = "zyx" + debut;
                                                                                    debut = debut.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, debut);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "origin = ". A piece whose key merely
                                                            // ends in "origin" also contains "origin = " and
                                                            // would match and overwrite as well.
                                                            case "origin":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String origin = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (origin.contains("origin")) {
                                                                                    origin = data.replaceAll(" =", "");
                                                                                    origin = "zyx" + origin;
                                                                                    origin = origin.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, origin);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                            // Keyed by "paraphernalia = ". This is the last
                                                            // character field, after which the team loop runs
                                                            // over the same pieces.
                                                            case "paraphernalia":
                                                                if (isCharacter) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String paraphernalia = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (paraphernalia.contains("paraphernalia")) {
                                                                                    paraphernalia = data.replaceAll(" =", "");
                                                                                    paraphernalia = "zyx" + paraphernalia;
                                                                                    paraphernalia = paraphernalia.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, paraphernalia);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                } else {
                                                                    // For a page without a Powerbox, this last clear
                                                                    // leaves the map empty just before the team loop
                                                                    // starts filling it.
                                                                    bioMap.clear();
                                                                }
                                                                break;
                                                        }
                                                    }

                                                    // Team fields are visited in list order:
                                                    // base_of_operations first, then bio_text. Nothing
                                                    // here empties the map first, so these keys are
                                                    // added to whatever the character loop left behind.
                                                    ArrayList<String> teamTags = new ArrayList<>();
                                                    teamTags.add("base_of_operations");
                                                    teamTags.add("bio_text");
                                                    // Both team fields go into the same shared map as
                                                    // the character ones. The neither-flag check at the
                                                    // bottom of this loop runs after each of the two
                                                    // tags.
                                                    for (String tag: teamTags) {
                                                        switch (tag) {
                                                            // Same bio_text extraction as for characters. On a
                                                            // page with both a Powerbox and a teambox it runs
                                                            // again over the same pieces and stores the same
                                                            // value again.
                                                            case "bio_text":
                                                                if (isTeam) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            data = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile("bio_text");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                String[] splt = data.split("bio_text");
                                                                                splt[1] = splt[1].replace("{{person}}", "");
                                                                                splt[1] = splt[1].replace("bio_text", "");
                                                                                splt[1] = splt[1].replace("= ", "");
                                                                                splt[1] = splt[1].replace(" = ", "");
                                                                                splt[1] = splt[1].replace("=", "");
                                                                                splt[1] = splt[1].replace("}}", "");
                                                                                splt[1] = splt[1].replaceAll("Glossary:", "");
                                                                                bioMap.remove(tag);
                                                                                bioMap.put(tag, splt[1]);

                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                }
                                                                break;
                                                            // Keyed by "base_of_operations = ", with the same
                                                            // steps as the character fields, so
                                                            // "base_of_operations = Foo" stores "Foo". There is
                                                            // no else branch, so a page without a teambox keeps
                                                            // what the character loop left in the map.
                                                            case "base_of_operations":
                                                                if (isTeam) {
                                                                    try {
                                                                        for (String data : wiki_data) {
                                                                            data = data.replaceAll("\\|\\w+", "");
                                                                            data = data.replaceAll("image: ", "image-");
                                                                            data = data.replaceAll("image:", "image-");
                                                                            data = data.replaceAll("image-\\w+", "");
                                                                            String baseOfOps = data.replaceAll(".jpg", "");
                                                                            Pattern pat = Pattern.compile(tag + " = ");
                                                                            Matcher mat = pat.matcher(data);
                                                                            while (mat.find()) {
                                                                                if (baseOfOps.contains("base_of_operations")) {
                                                                                    baseOfOps = data.replaceAll(" =", "");
                                                                                    baseOfOps = "zyx" + baseOfOps;
                                                                                    baseOfOps = baseOfOps.replaceAll("zyx\\w+ ", "");
                                                                                    bioMap.remove(tag);
                                                                                    bioMap.put(tag, baseOfOps);
                                                                                } else {
                                                                                    bioMap.put(tag, "");
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Throwable ignored) {
                                                                    }
                                                                }
                                                                break;
                                                        }
                                                        // This runs after each team tag. A page with
                                                        // neither a "Powerbox" nor a "teambox" always
                                                        // reaches the write with an empty map, so the merge
                                                        // leaves that document unchanged.
                                                        if (!isCharacter && !isTeam) {
                                                            bioMap.clear();
                                                            Log.e("Cleared: ", "Data was cleared");
                                                        }
                                                    }
                                                    // A merge write: only the keys in the map are
                                                    // written, and fields not in it keep their stored
                                                    // values. A key missing from the map therefore never
                                                    // erases an older value, and an empty map changes
                                                    // nothing.
                                                    bio_db.collection("characters").document(document.getId()).set(bioMap, SetOptions.merge())
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The shared map is emptied once Firestore reports
                                                                    // that this document's write succeeded.
                                                                    bioMap.clear();
                                                                    Log.d("ContentValues", "DocumentSnapshot successfully written!");
                                                                }
                                                            })
                                                            .addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    // A failed write is only logged. The map is not
                                                                    // cleared here and is emptied again when the next
                                                                    // response starts.
                                                                    Log.w("ContentValues", "Error writing document", e);
                                                                }
                                                            });
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // On a failed request the map is cleared, and this
                                            // document gets no write at all in this pass.
                                            bioMap.clear();
                                        }
                                    });
                                    // Queued on the static queue set by getCharacterBio. Volley
                                    // sends the request on its own threads, so the loop moves on
                                    // to the next document without waiting for this response.
                                    queue.add(stringRequest);
                                } else {
                                    // A document without a "wiki" field is left unwritten. The map
                                    // is cleared and a line is logged at error level.
                                    bioMap.clear();
                                    Log.e("Cleared: ", "Data has been cleared!");
                                }
                            }
                        }
                    });
            // The null return is unused. BioDB does not override onPostExecute, and the real work
            // finishes later in the query and response callbacks.
            return null;
        }
    }

    /**
     * Set in onResponse for each read-only block found, and read by every character case. These
     * flags live as fields because the anonymous listeners could not reassign a captured local
     * variable. Being static, they are shared by every response in every pass.
     */
    private static boolean isCharacter;
    /**
     * Gates the team loop. A page counts as a team page when its cleaned text contains "teambox".
     */
    private static boolean isTeam;
}
