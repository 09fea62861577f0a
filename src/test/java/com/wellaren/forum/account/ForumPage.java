/*
 * Base for the page tests. Before each test it starts a ForumServer from the data file and points
 * the app's forum URL at it; after each test it stops that server. Tests store credentials and
 * launch MainActivity. They then wait with awaitTasks for the background loads before reading the
 * cards, clicking rows or rebuilding the menu.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.infos.sports.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.BaseAsyncTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/** The app against the forum server stand-in on a free loopback port, and what its page shows. */
public abstract class ForumPage {
    protected ApplicationContext app;
    protected Properties data;
    protected HttpServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        data = ForumServer.load(Paths.get(ForumServer.DATA));
        server = ForumServer.start(port(), data);
        // ForumSessionManager holds this same module object and builds each request URL from it,
        // so this change reaches every later request.
        app.metadata.forum.url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The stand-in's port: any free one. */
    protected int port() {
        return 0;
    }

    @After
    public void stopServer() {
        // Stops whichever server the field holds now, which may be one a test restarted.
        server.stop(0);
    }

    protected void storeCredentials(String userName, String password) {
        app.preferences.setForumUserName(app.metadata.forum, userName);
        app.preferences.setForumPassword(app.metadata.forum, password);
    }

    protected void launch() throws InterruptedException {
        // setup() runs onCreate, which with no saved state puts a fresh account page in place and
        // so starts its load.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTasks();
    }

    /** The options menu, built anew now that the account is loaded. */
    protected Menu menu() {
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    /** Waits until the tasks executed so far have finished, their callbacks included. */
    protected void awaitTasks() throws InterruptedException {
        // Runs main-thread work that is already pending, so any task it executes is queued ahead
        // of the marker task.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // Tasks run one at a time in order. So when this marker's onPostExecute runs, earlier
        // tasks have finished doInBackground, and their onPostExecute, posted first, has already
        // run.
        new BaseAsyncTask() {
            protected Object doInBackground() { return null; }
            protected void onPreExecute() { }
            protected void onPostExecute(Object result) { done.set(true); }
            protected void onCancelled() { }
        }.execute();
        // The main looper runs posted callbacks only when idled here; 1000 rounds of 10 ms give
        // about ten seconds before the test fails.
        for (int i = 0; !done.get(); i++) {
            assertTrue("tasks still running", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The card's header title, then its row labels. */
    protected List<String> card(int id) {
        ViewGroup card = activity.findViewById(id);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    protected void click(int cardId, String label) {
        ViewGroup card = activity.findViewById(cardId);
        // card() lists children in order with the header at 0, so a label's index is its row's
        // child index. A missing label gives -1, and getChildAt then returns null.
        card.getChildAt(card(cardId).indexOf(label)).performClick();
    }

    protected View header(int cardId) {
        return ((ViewGroup) activity.findViewById(cardId)).getChildAt(0);
    }
}
