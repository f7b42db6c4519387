/*
 * Runs GetBio.getCharacterBio against a local HTTP server. The server returns wiki-page markup for
 * three titles and 404 with no body for any other. A UrlRewriter given to Volley's HurlStack sends
 * each request there instead of the real site. The test first shows that a refused characters read
 * sends no request at all. It then checks that fields parsed from character and team boxes merge
 * into their documents, while characters whose pages fail, have another box type, or have no wiki
 * stay unchanged.
 */
package net.dorlevik.marvelcomicsdatabase;

import static net.dorlevik.marvelcomicsdatabase.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import net.dorlevik.marvelcomicsdatabase.data.GetBio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GetBioTest {

    /**
     * The keys are the raw, still percent-encoded title values, for example Walker_%28Ash%29 for
     * Walker_(Ash).
     */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        // A character box. The assertions expect each field, decoded, to become a document field
        // ending in a newline.
        PAGES.put("Walker_%28Ash%29", "<html><textarea readonly=\"readonly\">{{Character Template\n"
                + "| Powerbox = yes\n"
                + "| real_name = Ann Walker\n"
                + "| identity = Secret\n"
                + "| occupation = Night&amp;#39;s guard\n"
                + "| groups = [[Night Crew|Crew]], [[Day Team]]\n"
                + "| eyes = Blue\n"
                + "| powers = [[Glossary:Flight|flight]]\n"
                + "| paraphernalia = Lantern\n"
                + "| bio_text = Ann walks the &quot;night&quot; road.\n"
                + "}}</textarea></html>");
        // A team box, which only has to yield base_of_operations and bio_text.
        PAGES.put("Night_Crew", "<html><textarea readonly=\"readonly\">{{Team Template\n"
                + "| teambox = yes\n"
                + "| base_of_operations = Night Tower\n"
                + "| bio_text = The crew keeps watch.\n"
                + "}}</textarea></html>");
        // A box of another type: the request succeeds, but the document must not change.
        PAGES.put("Cinder_Fox", "<html><textarea readonly=\"readonly\">{{Place Template\n"
                + "| real_name = Ember Hill\n"
                + "}}</textarea></html>");
    }

    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;

    private static DocumentSnapshot character(String id) {
        return FirebaseFirestore.getInstance().collection("characters").document(id).get().getResult();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void biosMergeIntoTheirDocumentsAndOthersStayAsTheyWere() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the raw value of the title parameter: "title=Night_Crew&x=1" gives
            // "Night_Crew". Any text before "title=" would stay, so title is expected to come
            // first.
            String title = exchange.getRequestURI().getRawQuery().replaceAll("title=([^&]*).*", "$1");
            requested.add(title);
            byte[] page = PAGES.getOrDefault(title, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is used for unknown
            // titles with their empty page.
            exchange.sendResponseHeaders(PAGES.containsKey(title) ? 200 : 404, page.length == 0 ? -1 : page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        // NoCache makes every run reach the server, and the rewriter replaces the site prefix of
        // each URL with the local address.
        RequestQueue queue = new RequestQueue(new NoCache(),
                new BasicNetwork(new HurlStack(url -> url.replace("https://marvel.com", local))));
        // Starts Volley's dispatcher threads; without this, no request would be sent.
        queue.start();

        // A refused collection read sends no request and changes nothing.
        System.setProperty("firestore.denied", "characters");
        new GetBio().getCharacterBio(queue);
        Thread.sleep(300);
        idleUntil(() -> true);
        System.clearProperty("firestore.denied");
        // Zero requests shows that the refused read stopped GetBio before any fetch.
        assertEquals(0, requested.size());

        new GetBio().getCharacterBio(queue);
        // Five requests are expected: six characters minus Echo Vale, which has no wiki address.
        // The pause afterwards gives the other merges time to finish.
        idleUntil(() -> requested.size() == 5 && character("1011").contains("bio_text"));
        Thread.sleep(300);
        idleUntil(() -> true);

        DocumentSnapshot ash = character("1003");
        assertEquals("Ash Walker", ash.getString("name"));
        // Each field keeps the newline that ended its line in the box.
        assertEquals("Ann Walker\n", ash.getString("real_name"));
        assertEquals("Secret\n", ash.getString("identity"));
        // "&amp;#39;" becomes an apostrophe, so entities are decoded twice: first to "&#39;", then
        // to "'".
        assertEquals("Night's guard\n", ash.getString("occupation"));
        // "[[Night Crew|Crew]]" gives Night Crew, so the link target is kept and its label
        // dropped.
        assertEquals("Night Crew, Day Team\n", ash.getString("groups"));
        assertEquals("Blue\n", ash.getString("eyes"));
        // "[[Glossary:Flight|flight]]" gives Flight: the prefix before the colon is dropped, and
        // the target is kept.
        assertEquals("Flight\n", ash.getString("powers"));
        assertEquals("Lantern\n", ash.getString("paraphernalia"));
        // Unlike the other fields, bio_text keeps a leading space, and its &quot; entities become
        // quotes.
        assertEquals(" Ann walks the \"night\" road.\n", ash.getString("bio_text"));

        DocumentSnapshot team = character("1011");
        assertEquals("Night Tower\n", team.getString("base_of_operations"));
        assertEquals(" The crew keeps watch.\n", team.getString("bio_text"));
        // A team box writes only the fields it has; no real_name appears.
        assertFalse(team.contains("real_name"));

        // No box (Cinder Fox), failed requests (Blue Comet, Dune Runner), no wiki (Echo Vale).
        for (String unchanged : new String[] {"1009", "1005", "1014", "1017"}) {
            // Cinder Fox has another box type, Blue Comet and Dune Runner get 404, and Echo Vale
            // has no wiki.
            assertFalse(character(unchanged).contains("real_name") || character(unchanged).contains("bio_text"));
        }
        // Still five, so reading the documents sent no further requests.
        assertEquals(5, requested.size());
    }
}
