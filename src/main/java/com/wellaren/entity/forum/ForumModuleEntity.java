package com.wellaren.entity.forum;

/** A forum module: where its server is, and what was loaded from it. */
public class ForumModuleEntity {
    public long moduleId;
    public String url;
    /** Null until loaded from the forum server. */
    public ForumConfigEntity config;
    /** The signed-in user; null when signed out or not loaded yet. */
    public ForumUserEntity user;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isMessageSupported() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean isConversationSupported() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }
}
