package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen that the account page opens; its content is not part of this app yet. */
public class ForumSettingsActivity extends AppCompatActivity {
}
