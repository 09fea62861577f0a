package com.wellaren.entity.forum;

/** The signed-in user, as the forum server returns it. */
public class ForumUserEntity {
    public long userId;
    public String userName;
    public String avatarUrl;
}
