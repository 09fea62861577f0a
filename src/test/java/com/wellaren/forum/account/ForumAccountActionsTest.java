/*
 * Drives the account page's actions against a running ForumServer: row clicks and the intents they
 * start, the sign-in screen, the sign-out dialog, both ways of reloading, and the search menu
 * item. Each test launches MainActivity and acts. It then waits with awaitTasks for the background
 * work before checking intents, results, stored credentials, session state and the cards.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.EditText;

import com.infos.sports.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountActionsTest extends ForumPage {

    /** The screen that a click on the row started, with the page's module, opens under the row's label. */
    private Intent opens(int cardId, String label, Class<? extends Activity> screen) {
        click(cardId, label);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // 7 is the module id the tests expect the app's forum module to carry, and every screen
        // gets it as ARG_MODULE_ID.
        assertEquals(7, intent.getLongExtra("ARG_MODULE_ID", 0));
        // Builds the started screen from the intent and checks that its title equals the row's
        // label, e.g. "Messages" for ForumMessageActivity.
        assertEquals(label, Robolectric.buildActivity(screen, intent).setup().get().getTitle().toString());
        return intent;
    }

    @Test
    public void rowsStartTheirScreens() throws Exception {
        launch();
        click(R.id.card_account, "Sign in");
        // 3 and 7 are the request codes for which MainActivity.onActivityResult reloads the page
        // after RESULT_OK.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        click(R.id.card_account, "Sign up");
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        opens(R.id.card_account, "Sign in", ForumSignInActivity.class);
        opens(R.id.card_account, "Sign up", ForumSignUpActivity.class);
        // Messages, Conversations and Profile exist only when signed in, so credentials are stored
        // and the page reloaded before those rows are opened.
        storeCredentials("alice", "wonderland");
        activity.refresh();
        awaitTasks();
        opens(R.id.card_account, "Messages", ForumMessageActivity.class);
        opens(R.id.card_account, "Conversations", ForumConversationActivity.class);
        Intent profile = opens(R.id.card_account, "Profile", ForumProfileActivity.class);
        // The profile intent carries the signed-in user as the server returned it; the test
        // expects id 42 for alice.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(42, profile.getLongExtra("ARG_USER_ID", 0));
        opens(R.id.card_forum, "People", ForumPeopleActivity.class);
        opens(R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
    }

    private void signIn(ForumSignInActivity screen, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.user_name)).setText("alice");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // The click starts a background sign-in; awaitTasks lets its onPostExecute run before the
        // caller checks the result.
        screen.findViewById(R.id.sign_in_button).performClick();
        awaitTasks();
    }

    @Test
    public void signInStoresTheCredentialsAndThePageShowsTheUser() throws Exception {
        launch();
        click(R.id.card_account, "Sign in");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ForumSignInActivity screen = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
        // A rejected password shows the failure toast, keeps the screen open and stores nothing,
        // so the password stays null.
        signIn(screen, "queen");
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(app.preferences.getForumPassword(app.metadata.forum));
        signIn(screen, "wonderland");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("wonderland", app.preferences.getForumPassword(app.metadata.forum));
        // Hands the result back to MainActivity for the original start, which used the sign-in
        // request code, so the page reloads and shows alice's rows.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        awaitTasks();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        storeCredentials("alice", "wonderland");
        launch();
        // Read after launch, when sign-in with the stored credentials has set the session cookie;
        // it is replayed once signed out.
        String oldCookies = app.forumManager.cookies;
        click(R.id.card_account, "Sign out");
        // The negative button cancels: the page still shows alice and the stored user name is
        // kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitTasks();
        assertEquals("alice", card(R.id.card_account).get(0));
        assertEquals("alice", app.preferences.getForumUserName(app.metadata.forum));
        click(R.id.card_account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitTasks();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        assertNull(app.preferences.getForumUserName(app.metadata.forum));
        assertNull(app.preferences.getForumPassword(app.metadata.forum));
        assertNull(app.forumManager.session);
        assertNull(app.forumManager.cookies);
        HttpURLConnection user = (HttpURLConnection) new URL(app.metadata.forum.url + "user").openConnection();
        user.setRequestProperty("Cookie", oldCookies);
        // Replaying the old cookie gets 401, so the session was ended on the server too, not only
        // dropped by the app.
        assertEquals(401, user.getResponseCode());
    }

    /** With the forum server down at the first load and up now, the reload picks up its config. */
    private void reloadPicksUpTheConfig(Runnable reload) throws Exception {
        // The port is kept because the forum URL in the metadata still names it, and the restarted
        // server must answer there.
        int port = server.getAddress().getPort();
        server.stop(0);
        launch();
        // With the server down the config never loads, so Sign up is missing from the guest card.
        assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
        // Reassigned so the @After hook stops this new server.
        server = ForumServer.start(port, data);
        reload.run();
        awaitTasks();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
    }

    @Test
    public void refreshLoadsAgain() throws Exception {
        reloadPicksUpTheConfig(() -> shadowOf(activity).clickMenuItem(R.id.menu_refresh));
    }

    @Test
    public void result111LoadsAgain() throws Exception {
        reloadPicksUpTheConfig(() -> {
            Intent settings = new Intent(app, ForumSettingsActivity.class);
            // Starts settings for a result from the page fragment itself, with code 111, then
            // returns RESULT_OK to it; the test expects that result to reload the page.
            activity.getSupportFragmentManager().findFragmentById(android.R.id.content).startActivityForResult(settings, 111);
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        });
    }

    @Test
    public void searchOpensTheSearchScreenWithEachQuery() throws Exception {
        launch();
        MenuItem search = menu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // With the action bar colour from the metadata, the test expects the white icon.
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        for (String query : asList("alpha", "beta")) {
            search.expandActionView();
            ((SearchView) search.getActionView()).setQuery(query, true);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(7, intent.getLongExtra("ARG_MODULE_ID", 0));
            assertEquals(query, intent.getStringExtra("ARG_SEARCH_QUERY"));
            // The action view collapses after each submit, so the next query starts from a fresh
            // expand.
            assertFalse(search.isActionViewExpanded());
        }
    }

    @Test
    public void searchNeedsGuestSearchOrASignedInUser() throws Exception {
        data.setProperty("guestSearchEnabled", "0");
        // Set before launch because MainActivity reads the action bar colour in onCreate. Its YIQ
        // brightness is (255*299 + 235*587 + 59*114) / 1000 = 220916 / 1000 = 220. That is at
        // least 128, so ColorUtils.getContrastColor gives black.
        app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        launch();
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        storeCredentials("alice", "wonderland");
        activity.refresh();
        awaitTasks();
        MenuItem search = menu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // Once signed in, search shows again, with the black icon on the light bar.
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
    }
}
