package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A content the user tagged (GetUserTags): the content, its tags and where the user left it.
 */
public class UserTag {

    @Key("TaggedContentID")
    public long taggedContentID = -1;

    @Key("TaggedContent")
    public SimpleItem taggedContent;

    @Key("Tags")
    public Tag[] tags;

    /** Seconds played. */
    @Key("ResumeValue")
    public int resumeValue;

    @Override
    public String toString() {
        return "UserTag{taggedContentID=" + taggedContentID + ", taggedContent=" + taggedContent + ", resumeValue=" + resumeValue + '}';
    }
}
