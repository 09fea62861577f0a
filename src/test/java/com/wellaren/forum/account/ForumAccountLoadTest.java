/*
 * Checks what the account page shows after its first load under different conditions. These are
 * the server's default flags, flags turned off, stored credentials the server accepts or refuses,
 * the server stopped, and the dark theme. Each test changes the server data, the preferences or
 * the metadata before launch, because the page reads them while loading.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.infos.sports.R;
import com.wellaren.helper.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountLoadTest extends ForumPage {

    @Test
    public void startShowsGuestCardsWithTheServersConfig() throws Exception {
        launch();
        assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        TextView title = header(R.id.card_account).findViewById(R.id.card_header_title);
        // PrimaryBgColor is not "DARK" here, so the page uses its light layouts and title colour.
        assertEquals(app.getColor(R.color.theme_light_title), title.getCurrentTextColor());
    }

    @Test
    public void flagsOffLeaveSignInAndStatistics() throws Exception {
        data.setProperty("signUpEnabled", "0");
        data.setProperty("peopleVisible", "0");
        launch();
        // Sign up and People each follow their own server flag.
        assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
    }

    @Test
    public void storedCredentialsSignInAndShowTheUser() throws Exception {
        // Stored credentials make the load sign in by itself, without the sign-in screen.
        storeCredentials("alice", "wonderland");
        launch();
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(R.id.card_forum));
        SimpleDraweeView avatar = header(R.id.card_account).findViewById(R.id.card_header_ico);
        assertTrue(avatar.getController().toString().contains("uri=http://localhost:8765/avatars/alice.png"));
    }

    @Test
    public void signedInRowsFollowTheConfig() throws Exception {
        data.setProperty("messagesEnabled", "0");
        data.setProperty("restricted", "1");
        storeCredentials("bob", "builder");
        launch();
        // messagesEnabled "0" drops Messages from the signed-in card, and restricted "1" drops
        // People from the forum card.
        assertEquals(asList("bob", "Conversations", "Profile", "Sign out"), card(R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
    }

    @Test
    public void wrongPasswordIsLoggedAndCardsShowSignedOut() throws Exception {
        storeCredentials("alice", "queen");
        launch();
        // The refused sign-in is logged under ErrorReporter's tag, and the page falls back to the
        // guest rows.
        assertFalse(ShadowLog.getLogsForTag(ErrorReporter.TAG).isEmpty());
        assertEquals(asList("Account", "Sign in", "Sign up"), card(R.id.card_account));
    }

    @Test
    public void serverDownIsLoggedAndCardsShowSignedOut() throws Exception {
        server.stop(0);
        launch();
        assertFalse(ShadowLog.getLogsForTag(ErrorReporter.TAG).isEmpty());
        // With no config loaded, Sign up and People are missing, the same rows as with their flags
        // off.
        assertEquals(asList("Account", "Sign in"), card(R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(R.id.card_forum));
    }

    @Test
    public void darkThemeUsesDarkLayoutsTitleAndAvatar() throws Exception {
        // Set before launch because the layouts are picked when the page is built.
        app.metadata.theme.PrimaryBgColor = "DARK";
        launch();
        View page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(app.getColor(R.color.theme_dark_bg), ((ColorDrawable) page.getBackground()).getColor());
        TextView title = header(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        // findViewById returns the first row label in the page, which is enough to check the row
        // text colour.
        TextView row = page.findViewById(R.id.row_label);
        assertEquals(app.getColor(R.color.theme_dark_text), row.getCurrentTextColor());
        SimpleDraweeView avatar = header(R.id.card_account).findViewById(R.id.card_header_ico);
        // With no signed-in user, the dark default avatar resource is shown.
        assertTrue(avatar.getController().toString().contains("uri=res:/" + R.drawable.default_avatar_dark));
    }
}
