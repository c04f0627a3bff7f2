/*
 * Maps the JSON of a program on a live schedule. The outer object carries the short description,
 * and the nested Details carries everything else; each field is filled from the key in its @Key
 * annotation.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * The program a GVP live schedule airs, with its details.
 */
public class LiveProgram {

    @Key("ShortDescription")
    public String shortDescription;

    @Key("Details")
    public Details details;

    /**
     * Rating, description, series, type, genres and images of the program.
     */
    public static class Details {

        @Key("AgeRating")
        public long ageRating;

        @Key("Description")
        public String description;

        @Key("EpgSeriesId")
        public long epgSeriesId;

        @Key("EpgProgramType")
        public int epgProgramType;

        /** Genre ids. */
        @Key("Genres")
        public List<Long> genres;

        @Key("ResizableImages")
        public List<Image> resizableImages;

        @Key("Images")
        public List<Image> images;

        @Override
        public String toString() {
            // Leaves out the description and both image lists, so a log line shows only the scalar
            // fields and the genre ids.
            return "Details{ageRating=" + ageRating + ", epgSeriesId=" + epgSeriesId + ", epgProgramType=" + epgProgramType
                    + ", genres=" + genres + '}';
        }
    }

    @Override
    public String toString() {
        // Nests the Details text, or prints null when the answer had no Details.
        return "LiveProgram{shortDescription=" + shortDescription + ", details=" + details + '}';
    }
}
