package com.melvero.mca.go.login.activities.hybridge.actions;

import android.os.AsyncTask;

import com.melvero.hybridge.JsAction;
import com.melvero.mca.go.login.activities.hybridge.tasks.LoginOidcTask;
import com.melvero.mca.go.login.activities.hybridge.tasks.LogoutOidcTask;
import com.melvero.mca.go.login.activities.hybridge.tasks.RegisterAutologinTask;
import com.melvero.mca.go.login.activities.hybridge.tasks.RegisterCloseTask;
import com.melvero.mca.go.login.activities.hybridge.tasks.RegisterWelcomeTask;

import org.json.JSONObject;

/**
 * The actions the login, registration and logout pages call, by the names the screens read back
 * from the page's message, each run by its task.
 */
public enum JsActionImplLogin implements JsAction {
    login_oidc(LoginOidcTask.class),
    logout_oidc(LogoutOidcTask.class),
    register_autologin(RegisterAutologinTask.class),
    register_close(RegisterCloseTask.class),
    register_welcome(RegisterWelcomeTask.class);

    private final Class<? extends AsyncTask<Object, ?, JSONObject>> task;

    JsActionImplLogin(Class<? extends AsyncTask<Object, ?, JSONObject>> task) {
        this.task = task;
    }

    @Override
    public Class<? extends AsyncTask<Object, ?, JSONObject>> getTask() {
        return task;
    }
}
