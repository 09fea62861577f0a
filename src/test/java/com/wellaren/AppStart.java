package com.wellaren;

import android.view.Menu;

import com.infos.sports.R;
import com.wellaren.forum.account.ForumPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

/**
 * The README's start command: the launcher in Robolectric, against the forum server stand-in on the
 * port that the app's metadata names; prints what the page shows once the account is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ForumPage {

    @Override
    protected int port() {
        return URI.create(app.metadata.forum.url).getPort();
    }

    @Test
    public void start() throws Exception {
        launch();
        System.out.println("Account card: " + card(R.id.card_account));
        System.out.println("Forum card: " + card(R.id.card_forum));
        Menu menu = menu();
        System.out.println("Menu: Refresh " + (menu.findItem(R.id.menu_refresh).isVisible() ? "visible" : "hidden")
                + ", Search " + (menu.findItem(R.id.menu_search).isVisible() ? "visible" : "hidden"));
    }
}
