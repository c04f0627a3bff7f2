package com.melvero.mca.gvpclient.json;

import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ObjectParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * A util that provides common methods to work with json.
 */
public final class JsonUtil {

    /**
     * One shared factory, public and reassignable, backs every method here.
     */
    public static JacksonFactory jsonFactory = new JacksonFactory();

    /**
     * Parses given json string into an object
     *
     * @param json the json to be parsed.
     * @param destinationType the desired object type that holds given json content
     * @return result of the json parsing, or null if parsing failed
     */
    public static Object parseJson(String json, Type destinationType) {
        // Any exception, including a null json string, yields null. A failure therefore looks the
        // same to the caller as a parse that returned null.
        ObjectParser parser = jsonFactory.createJsonObjectParser();
        try {
            return parser.parseAndClose(new StringReader(json), destinationType);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a new {@link JsonObjectParser} to parse JSON input
     *
     * @return the created parser
     */
    public static JsonObjectParser createJsonParser() {
        return jsonFactory.createJsonObjectParser();
    }

    /**
     * Creates a new {@link JsonGenerator} to create JSON output
     *
     * @param writer the writer the JSON output is written to
     * @return the created generator, or null if it could not be created
     */
    public static JsonGenerator createJsonGenerator(Writer writer) {
        // An IOException while creating the generator yields null.
        try {
            return jsonFactory.createJsonGenerator(writer);
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Convert an object to a String but remove ()!* characters.
     * Return null if an error has happened
     *
     * @param src the object to convert
     */
    public static String toStrippedJson(Object src) {

        try {
            //removing '(' and ')' as well as '!' and '*' from json
            return new Gson().toJson(src).replaceAll("[()!*]", "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Convert an object to a pretty printed String
     * Return null if an error has happened
     *
     * @param src the object to convert
     */
    public static String toPrettyJson(Object src) {

        try {
            // Any serialization exception yields null.
            return jsonFactory.toPrettyString(src);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses given json string into an object
     *
     * @param json the json to be parsed.
     * @param destinationType the desired object type that holds given json content
     * @param <T>the desired object type that holds given json content
     * @return result of the json parsing, or null if parsing failed
     */
    public static <T> T parseJson(String json, Class<T> destinationType) {

        try {
            // Any exception, including a null json string, yields null.
            return jsonFactory.fromString(json, destinationType);
        } catch (Exception e) {
            return null;
        }
    }
}
