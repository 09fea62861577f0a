/*
 * Keeps the forum user name and password in a private SharedPreferences file, with one pair of
 * keys per module id. The sign-in screen writes these values and the account load reads them back.
 */
package com.wellaren.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModuleEntity;

/** The app's stored settings, over SharedPreferences; forum sign-in is kept per module. */
public class Preferences {
    private final SharedPreferences shared;

    public Preferences(Context context) {
        shared = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getForumUserName(ForumModuleEntity module) {
        // Keys end in the module id: module 7 reads "forum_user_name_7". Null when nothing is
        // stored.
        return shared.getString("forum_user_name_" + module.moduleId, null);
    }

    public String getForumPassword(ForumModuleEntity module) {
        return shared.getString("forum_password_" + module.moduleId, null);
    }

    /** Null removes it. */
    public void setForumUserName(ForumModuleEntity module, String userName) {
        // apply() writes to disk later, but a get right after it already sees the new value.
        shared.edit().putString("forum_user_name_" + module.moduleId, userName).apply();
    }

    /** Null removes it. */
    public void setForumPassword(ForumModuleEntity module, String password) {
        shared.edit().putString("forum_password_" + module.moduleId, password).apply();
    }
}
