/*
 * Carries the drawer's choice to the opened screen as a Parcelable: create turns the section into
 * its enum name and the title into a plain String, and writeToParcel and CREATOR move the three
 * fields through a Parcel in one fixed order.
 */
package com.melvero.mca.go.common.drawer;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;

/**
 * What the drawer hands to the screen it opens (the "extraNav" extra): the section's name, the
 * item's title and its position.
 */
public final class NavigationExtras implements Parcelable {

    public final String section;
    public final String title;
    public final int position;

    private NavigationExtras(String section, String title, int position) {
        this.section = section;
        this.title = title;
        this.position = position;
    }

    public static NavigationExtras create(DrawerSection section, CharSequence title, int position) {
        // A null title stays null; the section is stored by name, so readers compare it against
        // DrawerSection names.
        return new NavigationExtras(section.name(), title == null ? null : title.toString(), position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(section);
        dest.writeString(title);
        dest.writeInt(position);
    }

    public static final Creator<NavigationExtras> CREATOR = new Creator<NavigationExtras>() {
        @Override
        public NavigationExtras createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so this reads section, title, position in
            // the order writeToParcel wrote them; reordering either side swaps fields.
            return new NavigationExtras(in.readString(), in.readString(), in.readInt());
        }

        @Override
        public NavigationExtras[] newArray(int size) {
            return new NavigationExtras[size];
        }
    };
}
