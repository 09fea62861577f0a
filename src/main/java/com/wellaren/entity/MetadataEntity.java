package com.wellaren.entity;

import com.wellaren.entity.forum.ForumModuleEntity;

/** The app's metadata, as assets/metadata.json gives it. */
public class MetadataEntity {
    public Theme theme;
    /** The app's forum module: its id and the URL of its forum server. */
    public ForumModuleEntity forum;

    public static class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** The action bar's colour, as Color.parseColor reads it. */
        public String ActionBarBgColor;
    }
}
