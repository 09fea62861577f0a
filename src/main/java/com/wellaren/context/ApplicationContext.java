package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.wellaren.entity.MetadataEntity;
import com.wellaren.helper.Preferences;
import com.wellaren.manager.ForumSessionManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The app: reads its metadata (theme and forum module) from assets/metadata.json and holds the
 * forum session and the stored preferences that every screen shares.
 */
public class ApplicationContext extends Application {
    public MetadataEntity metadata;
    public ForumSessionManager forumManager;
    public Preferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), "UTF-8")) {
            metadata = new Gson().fromJson(reader, MetadataEntity.class);
        } catch (IOException ex) {
            throw new IllegalStateException("assets/metadata.json can't be read", ex);
        }
        forumManager = new ForumSessionManager(metadata.forum);
        preferences = new Preferences(this);
    }

    /** Screens are started from this context too, which is outside any activity's task. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
