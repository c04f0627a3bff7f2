/*
 * Stand-in backend (see BackendServer): the web pages the app opens: the OIDC sign-in and sign-out
 * pages (the result goes to the page's hybrid bridge as {action, status, token, expiration}),
 * registration and password recovery, single sign-on, the partner (Amazon, Netflix) links and the
 * code a TV shows to be registered as a trusted device.
 */
package com.melvero.mca.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.melvero.mca.stubs.backend.Gvp.obj;

final class Web {

    /** OIDC sign-ins in progress: nonce to device id. */
    private static final Map<String, String> pending = new HashMap<>();

    private Web() {
    }

    static JsonElement oidcAuth(Store store, Store.Session anonymous, BackendServer.Request r) {
        String nonce = UUID.randomUUID().toString();
        synchronized (pending) {
            pending.put(nonce, r.get("deviceId"));
        }
        return obj("AuthUrl", store.base + "/web/oidc/login?nonce=" + nonce, "Nonce", nonce);
    }

    static JsonElement oidcLogout(Store store, Store.Session s) {
        return obj("LogoutUrl", store.base + "/web/oidc/logout?token=" + s.token, "Nonce", UUID.randomUUID().toString());
    }

    static String sso(Store store, Store.Session s) {
        return store.base + "/web/sso?token=" + s.token;
    }

    static JsonElement amazon(Store store, Store.Session s) {
        return obj("Url", store.base + "/web/amazon?user=" + s.userId, "Action", "ActivateAccount");
    }

    static JsonElement netflix(Store store, Store.Session s, BackendServer.Request r) {
        long expiration = Store.now() + r.getLong("expirationTime", 1800);
        return obj("Token", "NFX_" + Long.toHexString(s.token.hashCode() & 0xffffffffL), "MethodOfPayment", "BILLING",
                "Expiration", expiration, "Url", store.base + "/web/netflix?user=" + s.userId, "ErrorUrl", r.get("tokenErrorUrl"));
    }

    static BackendServer.Reply page(String path, BackendServer.Request r, Store store) {
        switch (path) {
            case "oidc/login": return oidcLogin(store, r);
            case "oidc/logout": {
                String token = r.get("token");
                if (token != null) store.revoke(token);
                return bridge("Sesión cerrada", obj("action", "logout_oidc", "status", status(store, "OK")));
            }
            case "challenge": return html("Registrar TV", "<p>Código para registrar este televisor:</p><h1 id=\"code\">" + Users.newChallenge() + "</h1>");
            case "sso": {
                Store.Session s = store.session(r.get("token"));
                return s == null ? html("Error", "<p>Sesión inválida</p>") : html("Mi cuenta", "<p>Sesión iniciada en el sitio web.</p>");
            }
            case "register": return html("Registro", "<p>Para crear una cuenta visita una sucursal o llama al 600 000 0000.</p>");
            case "remember-password": return html("Recuperar contraseña",
                    "<form method=\"post\" action=\"remember-password\"><input name=\"email\"><button>Enviar</button></form>"
                    + (r.get("email") != null ? (store.userByName(r.get("email")) != null ? "<p>Te enviamos un correo.</p>" : "<p>El correo no está registrado.</p>") : ""));
            case "privacy":
            case "legal": return html("Términos y privacidad", "<p>Texto legal de ejemplo para pruebas.</p>");
            default: return html("Página", "<p>" + path + "</p>");
        }
    }

    private static BackendServer.Reply oidcLogin(Store store, BackendServer.Request r) {
        String nonce = r.get("nonce");
        String device;
        synchronized (pending) {
            device = pending.get(nonce);
        }
        if (!"POST".equals(r.method) || r.get("username") == null) return form(nonce, "");
        Store.User u = store.userByName(r.get("username"));
        if (u == null || !u.password.equals(r.get("password"))) return form(nonce, "<p class=\"error\">Usuario o contraseña incorrectos</p>");
        synchronized (pending) {
            pending.remove(nonce);
        }
        Store.Session s = store.newSession(u, device, 0);
        return bridge("Bienvenido", obj("action", "login_oidc", "status", status(store, "OK"), "token", s.token, "expiration", s.expiration));
    }

    private static int status(Store store, String name) {
        return Integer.parseInt(Catalog.enumValue(store, "autologinStatus", name));
    }

    private static BackendServer.Reply form(String nonce, String error) {
        String n = nonce == null ? "" : nonce;
        return html("Iniciar sesión", error + "<form method=\"post\" action=\"login?nonce=" + enc(n) + "\">"
                + "<label>Usuario <input name=\"username\"></label><label>Contraseña <input name=\"password\" type=\"password\"></label>"
                + "<button type=\"submit\">Ingresar</button></form><p><a href=\"../register\">Crear cuenta</a></p>");
    }

    /** A page that hands its result to the app's hybrid bridge, and shows it. */
    private static BackendServer.Reply bridge(String title, JsonObject message) {
        return html(title, "<script id=\"result\" type=\"application/json\">" + message + "</script>"
                + "<script>var m=document.getElementById('result').textContent;"
                + "if(window.Hybridge&&window.Hybridge.postMessage){window.Hybridge.postMessage(m);}else if(window.parent){window.parent.postMessage(m,'*');}</script>"
                + "<p>" + title + "</p>");
    }

    static BackendServer.Reply html(String title, String body) {
        return BackendServer.Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
