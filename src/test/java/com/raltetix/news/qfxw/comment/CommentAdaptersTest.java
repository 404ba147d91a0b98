/*
 * Robolectric tests that render SimpleAdapter rows, and the TextAdapter of replies nested in each
 * row, against a local CmsServer. setUp starts that server and, through the JVM's HTTPS proxy and
 * trust-store properties, sends the app's unchanged CMS URLs to it. It also builds two comments
 * and records every comment handed to the main-comment listener in replied. Each test clicks
 * views, calls idle() so results posted to the main looper arrive, then inflates fresh rows to
 * read the updated data. Likes and reply counts stay in the server for the whole test, so later
 * clicks see earlier ones.
 */
package com.raltetix.news.qfxw.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltetix.news.qfxw.R;
import com.raltetix.news.qfxw.newparam.BigComment;
import com.raltetix.news.qfxw.newparam.LayerComment;
import com.bumptech.glide.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class CommentAdaptersTest {

    /**
     * Both the server and setUp read this file, so the replies put into the first comment are the
     * same records the server serves and counts likes on, under key "101".
     */
    private static final String DATA = "stubs/cms/comments.json";
    /**
     * The filter a liked heart icon is expected to carry, compared by assertEquals against the
     * icon's filter.
     */
    private static final PorterDuffColorFilter RED = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);

    private CmsServer server;
    private Activity activity;
    private SimpleAdapter adapter;
    /**
     * Filled by the main-comment listener in click order; the reply tests check it by index.
     */
    private final List<LayerComment> replied = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the proxy take any free port, and port() reports it below; the key store
        // must already exist at this path.
        server = CmsServer.start(0, DATA, "target/cms.p12");
        // With these two properties, every https connection goes to the proxy as a CONNECT and is
        // tunnelled to the HTTPS server, so the host names in the app's URLs never need to
        // resolve.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        // The server answers with the key from this store, so the same file is trusted here or the
        // TLS handshake fails.
        System.setProperty("javax.net.ssl.trustStore", "target/cms.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", CmsServer.KEY_STORE_PASSWORD);
        // AsyncTask background work runs at once on the calling thread, but what it posts to the
        // main looper waits for idle(); the "more" test relies on that split.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The first comment comes with its six layers from the CMS data, the main one among them;
        // the second has its main comment set, by the guest (user 0), liked, with an avatar.
        JsonObject withLayers = new JsonObject();
        // Gson reads this tree through the PascalCase policy below; the list itself is the JSON
        // array stored under "101" in the data file.
        withLayers.addProperty("LayerCount", 5);
        withLayers.add("LayerCommentList", JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(DATA)), "UTF-8")).getAsJsonObject().get("101"));
        // Guest user 0 with IsPraised 1, an avatar URL and a detail one character longer than
        // SimpleAdapter.TOTAL; Gson's fromJson accepts the single quotes.
        String own = "{'MainComment':{'Idx':300,'UserIdx':0,'UserName':'Ann','Detail':'" + longText() + "',"
                + "'PostDate':'yesterday','ZambiaCount':2,'IsPraised':1,'HeadImg':'http://cms.news.example/a.png'}}";
        // Same naming policy as the JSONAccessor stub, so these keys map onto BigComment the way
        // the CMS answers do.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new SimpleAdapter(new ArrayList<>(Arrays.asList(
                gson.fromJson(withLayers, BigComment.class), gson.fromJson(own, BigComment.class))), activity);
        adapter.setMainCommentListener(replied::add);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static String longText() {
        // new char[n] holds n '\0' characters, all turned into 'x': if TOTAL were 3, this gives
        // "xxxx".
        return new String(new char[SimpleAdapter.TOTAL + 1]).replace('\0', 'x');
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row, so each call shows the adapter's
        // current data.
        return adapter.getView(position, null, null);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static TextAdapter replies(View row) {
        // Null when the adapter gave the row's reply list no adapter, as for the comment without
        // layers.
        return (TextAdapter) ((ListViewForScroll) row.findViewById(R.id.list_for_scroll)).getAdapter();
    }

    private static void idle() {
        // Runs everything posted to the main looper: AsyncTask results, toasts and the view
        // updates they trigger.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachCommentWithItsReplies() {
        View first = row(0);
        LayerComment main = adapter.getItem(0).getMainComment();
        assertEquals(101, main.getIdx());
        assertEquals(5, adapter.getItem(0).getLayerCommentList().size());
        // Expected from comment 101 in the data file: shortened nickname, date, 3 likes, no red
        // filter because it is not liked, and the listpl_image resource on the avatar view.
        assertEquals("Reade...", text(first, R.id.nicheng_text));
        assertEquals("2026-12-01", text(first, R.id.postime_pinlun));
        assertEquals("3", text(first, R.id.pinlun_shutext));
        assertNull(((ImageView) first.findViewById(R.id.dian_zanimg)).getColorFilter());
        assertEquals(R.drawable.listpl_image,
                shadowOf(((ImageView) first.findViewById(R.id.tupian_pinlun)).getDrawable()).getCreatedFromResId());
        // Four reply rows: two replies, the "more" row at index 2, and the last reply at index 3.
        assertEquals(4, replies(first).getCount());

        View second = row(1);
        assertEquals("Ann", text(second, R.id.nicheng_text));
        assertEquals("yesterday", text(second, R.id.postime_pinlun));
        assertEquals(RED, ((ImageView) second.findViewById(R.id.dian_zanimg)).getColorFilter());
        // Glide keeps its Request as the view's tag, so this shows a load of the HeadImg URL was
        // started.
        assertTrue(second.findViewById(R.id.tupian_pinlun).getTag() instanceof Request);
        assertNull(replies(second));
        // The expand link shows only for the detail longer than TOTAL; the expectations below are
        // that it starts at 4 lines and that a click on allshow keeps it unlimited in a newly
        // inflated row.
        assertEquals(View.GONE, first.findViewById(R.id.rellook).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.rellook).getVisibility());
        assertEquals(4, ((TextView) second.findViewById(R.id.pinlun_detail)).getMaxLines());
        second.findViewById(R.id.allshow).performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) row(1).findViewById(R.id.pinlun_detail)).getMaxLines());

        // The first row, reused for the comment without replies, leaves the first comment's replies alone.
        adapter.getView(1, first, null);
        assertEquals(5, adapter.getItem(0).getLayerCommentList().size());
        assertEquals(4, replies(row(0)).getCount());
    }

    @Test
    public void likeIsPostedOnceAndCountedOnce() {
        View first = row(0);
        // The server records the like and answers Result true with "Liked", which is expected as
        // the toast; the count should rise from 3 to 4 and the icon turn red.
        first.findViewById(R.id.dian_zanimg).performClick();
        idle();
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        View again = row(0);
        assertEquals("4", text(again, R.id.pinlun_shutext));
        assertEquals(RED, ((ImageView) again.findViewById(R.id.dian_zanimg)).getColorFilter());

        // The server already holds this like for device or user and answers "You have already
        // liked this"; the count should stay at 4.
        again.findViewById(R.id.dian_zanimg).performClick();
        idle();
        assertEquals("You have already liked this", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(row(0), R.id.pinlun_shutext));

        // The first reply starts with 1 like; the server raises it to 2.
        View reply = replies(row(0)).getView(0, null, null);
        reply.findViewById(R.id.dian_zanimg).performClick();
        idle();
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(replies(row(0)).getView(0, null, null), R.id.pinlun_shutext));
    }

    @Test
    public void likeWithoutAnAnswerShowsNoMessage() throws Exception {
        // With the proxy closed, the connection fails and the JSONAccessor stub returns null, so
        // no toast is expected; the count is still expected to go from 3 to 4.
        server.stop();
        row(0).findViewById(R.id.dian_zanimg).performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("4", text(row(0), R.id.pinlun_shutext));
    }

    @Test
    public void replyClickReachesTheListenerExceptForOwnComments() {
        View first = row(0);
        // The main comment 101 and the reply in row 1 (202) should reach the listener; the guest's
        // own comment in row 1 of the list should not, hence 2 calls.
        first.findViewById(R.id.pinlun_detail).performClick();
        replies(first).getView(1, null, null).findViewById(R.id.pinlun_detail).performClick();
        row(1).findViewById(R.id.pinlun_detail).performClick();
        assertEquals(2, replied.size());
        assertEquals(101, replied.get(0).getIdx());
        assertEquals(202, replied.get(1).getIdx());
    }

    @Test
    public void moreRowLoadsEveryReplyAndTheLastRowLikesTheReplyShown() {
        TextAdapter replies = replies(row(0));
        // Row 3 shows the last reply, Reply 5 (Idx 205); liking it makes the server raise its
        // stored count from 5 to 6.
        View last = replies.getView(3, null, null);
        assertEquals("Reply 5", text(last, R.id.pinlun_detail));
        last.findViewById(R.id.dian_zanimg).performClick();
        idle();
        last.findViewById(R.id.pinlun_detail).performClick();
        assertEquals(205, replied.get(0).getIdx());

        View more = replies.getView(2, null, null);
        LayerComment shown = replies.getItem(0);
        // The GET for all replies runs at once on this thread because of the inline executor; its
        // result waits in the main looper until idle().
        more.findViewById(R.id.line_more).performClick();
        // The loaded replies replace the shown ones on the main thread, not during the request.
        assertSame(shown, replies.getItem(0));
        idle();
        assertEquals(5, replies.getCount());
        for (int i = 0; i < 5; i++) {
            View reply = replies.getView(i, null, null);
            assertEquals("Reply " + (i + 1), text(reply, R.id.pinlun_detail));
            // The CMS counted the like on reply 5, the one the fourth row showed.
            assertEquals(String.valueOf(i == 4 ? 6 : i + 1), text(reply, R.id.pinlun_shutext));
        }
    }
}
