package com.melvero.mca.gvpclient.signing;

import android.util.Base64;

import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class used to generate a valid OAuth request signature.
 */
public final class OAuthSigner {
    private final static String tag = "a";

    //Utility class must hold a private constructor
    private OAuthSigner() {
        //no operations
    }

    /**
     * Builds the OAuth string to use as the header in an OAUth HTTP call. It takes the necessary parameters
     * and signs the data.
     *
     * @param params
     *            the parameters sent with the HTTP call
     * @param url
     *            the URL which is being called
     * @param key
     *            The OAuth consumer key used to identify the application
     * @param secret
     *            the OAuth consumer secret used to sign the request
     * @param time
     *            the timestamp for the request
     * @param httpVerb
     *            the verb used to make the HTTP call
     * @return The OAuth signed header
     */
    public static String buildAuthHeader(Map<String,String> params,
                                         String url,
                                         String key,
                                         String secret,
                                         long time,
                                         String httpVerb) {
        // The caller's params map is changed in place and ends up holding the oauth_* entries and
        // the signature.
        Map<String, String> authParams = addOAuthParams(params, url, key, secret, time, httpVerb);
        return ChannelIdParser.toHeaderValue(authParams);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //Private methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Adds the OAuth parameters and the resulting signature to the given parameters. Note that this
     * is a "dumb" method, it simply puts key-value pairs into the map and there is no checking to
     * ensure that you are not adding repeats of keys etc.
     *
     * @param params
     *            The parameters sent with the HTTP call; the OAuth parameters are added to them
     * @param url
     *            the URL to the resource minus any arguments
     * @return the given parameters including the OAuth parameters and signature
     */
    private static Map<String, String> addOAuthParams(Map<String,String> params,
                                                      String url,
                                                      String key,
                                                      String secret,
                                                      long time,
                                                      String httpVerb) {
        // The OAuth fields are merged into params before signing so that the signature covers
        // them. Keys with the same names are overwritten, and params must be mutable. The nonce is
        // drawn from 0 to 999999998.
        Map<String,String> oauthParams = new HashMap<String, String >();

        oauthParams.put("oauth_consumer_key", key);
        oauthParams.put("oauth_nonce", "" + (new SecureRandom()).nextInt(999999999));
        oauthParams.put("oauth_signature_method", "HMAC-SHA1");
        oauthParams.put("oauth_version", "1.0");
        oauthParams.put("oauth_timestamp", String.valueOf(time));

        //Add the OAuth parameters to the general parameters
        params.putAll(oauthParams);
        //Generate a signature using normalized version of the parameters
        String baseString = buildSignatureBase(httpVerb, url, ChannelIdParser.normalizedParams(params));
        //Add an & to the end of the consumer secret
        String secretKey = secret + "&";
        // If hmacSha1 throws InvalidKeyException or returns null, signed stays null and null is
        // stored as oauth_signature.
        String signed = null;
        //Create a signature with a cryptographic hash with the HMAC-SHA1 hashing algorithm.
        try {
            signed = OAuthSigner.hmacSha1(baseString, secretKey);
        } catch (InvalidKeyException e) {
        }
        //Add the signature to the HTTPS arguments
        params.put("oauth_signature", signed);
        return params;
    }

    private static String buildSignatureBase(String httpVerb, String url, String params) {
        // The base string is verb, the encoded URL and params joined by "&". The verb and params
        // are used as given. URLEncoder turns spaces into '+'.
        try {
            //Build the base string for the HMAC-SHA1 hash
            return httpVerb + "&" + URLEncoder.encode(url, "ASCII") + "&" + params;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Creates an HMAC-SHA1 signature for OAuth
     *
     * @param baseString
     *            The text to be hashed and encoded
     * @param secretKey
     *            The key used for the encoding
     * @return The encoded cryptographic hash
     * @throws InvalidKeyException
     *             passes up
     */
    private static String hmacSha1(String baseString, String secretKey) throws InvalidKeyException {
        try {
            //Create a key specification
            SecretKeySpec key = new SecretKeySpec((secretKey).getBytes(), "HmacSHA1");
            //Get an instance to run HMAC-SHA1 and pass the key specification
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            // A 20-byte HMAC-SHA1 encodes to 28 Base64 characters. The flag leaves the trailing
            // newline in place, and trim() removes it.
            byte[] rawHMAC = mac.doFinal(baseString.getBytes());
            //Encode the hash
            return Base64.encodeToString(rawHMAC, Base64.NO_CLOSE).trim();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
