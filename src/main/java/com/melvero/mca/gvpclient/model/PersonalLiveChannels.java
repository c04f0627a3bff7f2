package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The channels the user is subscribed to and the favourite ones, by id.
 */
public class PersonalLiveChannels {

    @Key("UserChannels")
    public List<Long> userChannels;

    @Key("FavoriteChannels")
    public List<Long> favoriteChannels;

    @Override
    public String toString() {
        return "PersonalLiveChannels{userChannels=" + userChannels + ", favoriteChannels=" + favoriteChannels + '}';
    }
}
