package com.wellaren.entity.forum;

/** The forum server's flags, each "1" when on. */
public class ForumConfigEntity {
    public String signUpEnabled;
    public String peopleVisible;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;
    public String restricted;
}
