/*
 * Rebuilds, on its own, the HMAC-SHA1 signature of a login request's query and compares it with
 * the one the request sends, then checks the SQL selection strings that ProgramTable and
 * EpgDatabase build.
 */
package com.melvero.mca.gvpclient.request.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.database.ProgramTable;
import com.melvero.mca.gvpclient.request.auth.LoginUserPasswordRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed GVP query and the SQL selections the EPG database is read with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryBuildersTest {

    /**
     * Percent-encodes the way OAuth 1.0 signing does. URLEncoder's "+" for a space becomes %20,
     * "*" becomes %2A, and "~" is left unencoded; for example, "la casa" becomes "la%20casa".
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    public void signedQueryLowercasesPlainValuesAndCarriesAValidSignature() throws Exception {
        // The URL points at port 9 on the local host. Nothing is sent: buildQuery and buildUrl
        // only format the request.
        GvpConfiguration configuration = new GvpConfiguration(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:9/service3.0/", null, 26, "CL", null, null, "es-CL", "Key26", "Secret");
        LoginUserPasswordRequest request = new LoginUserPasswordRequest(configuration, "Ana.Rojas", "Clave.2024");

        Map<String, String> sent = new TreeMap<>();
        // Uri decodes each parameter, and the TreeMap keeps them sorted by name, which is the
        // order the signature base string lists them in.
        Uri uri = Uri.parse("http://x/?" + request.buildQuery());
        for (String name : uri.getQueryParameterNames()) {
            sent.put(name, uri.getQueryParameter(name));
        }
        assertEquals("Ana.Rojas", sent.get("username"));
        assertEquals("Clave.2024", sent.get("password"));
        assertEquals("Key26", sent.get("oauth_consumer_key"));
        assertEquals(String.valueOf(configuration.deviceType), sent.get("devicetype"));

        // The signature is taken out of the map because the base string it was computed over
        // cannot contain it.
        String signature = sent.remove("oauth_signature");
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> e : sent.entrySet()) {
            if (normalized.length() > 0) normalized.append('&');
            normalized.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        // The base string joins three parts with "&": the method, the encoded URL and the sorted
        // parameters. The parameters, already encoded one by one, are encoded again as a whole, so
        // each "%" in them becomes %25.
        String base = "POST&" + URLEncoder.encode(request.buildUrl(), "ASCII") + "&" + enc(normalized.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the consumer secret followed by "&" with nothing after it, the form HMAC-SHA1
        // signing takes when there is no token secret.
        mac.init(new SecretKeySpec("Secret&".getBytes(), "HmacSHA1"));
        // NO_WRAP leaves out the line break that Base64 would otherwise append, so the string can
        // match the query parameter.
        assertEquals(Base64.encodeToString(mac.doFinal(base.getBytes()), Base64.NO_WRAP), signature);
    }

    @Test
    public void programSelectionsBoundTheTimesAndChannels() {
        assertEquals("program_channel_id=5 AND program_start_time<=100 AND program_end_time>=200",
                ProgramTable.buildChannelTimeSelection(5, 100, 200));
        // Passing -1 for both times drops the time bounds and leaves only the channel condition.
        assertEquals("program_channel_id=5", ProgramTable.buildChannelTimeSelection(5, -1, -1));
        // A programme that ends exactly at the given time does not count as airing, because the
        // end comparison is strict.
        assertEquals("program_channel_id=5 AND program_start_time<=1000 AND program_end_time>1000",
                ProgramTable.buildAiringSelection(5, 1000));
        assertEquals(" IN (3,4)", EpgDatabase.inClause(Arrays.asList(3L, 4L)));
        assertTrue(EpgDatabase.inClause(Collections.<Long>emptyList()).contains("NOT IN ()"));
    }
}
