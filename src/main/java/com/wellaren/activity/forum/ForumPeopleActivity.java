package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen that the account page opens. */
public class ForumPeopleActivity extends AppCompatActivity {
}
