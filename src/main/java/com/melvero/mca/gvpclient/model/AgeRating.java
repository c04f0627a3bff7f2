/*
 * Data holder for an age rating read from keyed fields, with a nested icon image and a toString
 * for logging; isHidden stays false when its key is absent.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class AgeRating implements Serializable
{
    @Key("Age")
    public int age;

    @Key("Icon")
    public Image icon;

    @Key("ID")
    public long id;

    @Key("IsAdult")
    public boolean isAdult;

    @Key("Name")
    public String name;

    @Key("Title")
    public String title;

    @Key("Code")
    public String code;

    @Key("IsHidden")
    public boolean isHidden = false;

	@Override
	public String toString()
	{
		return "AgeRating{" +
				"age=" + age +
				", icon=" + icon +
				", id=" + id +
				", isAdult=" + isAdult +
				", name='" + name + '\'' +
				", title='" + title + '\'' +
				", code='" + code + ", isHidden='" + isHidden + '\'' +
				'}';
	}
}
