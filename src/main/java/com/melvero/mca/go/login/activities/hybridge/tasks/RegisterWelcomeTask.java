/*
 * Builds a JSON result from the parameters through prepareForBackgroundTask, passes it on to
 * mHybridge.updateState and returns that object as the result.
 */
package com.melvero.mca.go.login.activities.hybridge.tasks;

import android.app.Activity;
import android.util.Log;

import com.melvero.mca.go.external.hybridge.tasks.HybridgeTask;

import org.json.JSONObject;

public class RegisterWelcomeTask extends HybridgeTask {

   private static final String TAG = "RegisterWelcomeTask";

   public RegisterWelcomeTask(Activity context)
   {
      super(context);
   }

   @Override
   public JSONObject doInBackground(Object... params) {
	   // The object returned at the end is this one, whether or not updateState completes.
	   JSONObject jsonResult = prepareForBackgroundTask(params);

      // A NullPointerException from updateState is logged, and the prepared result is still
      // returned.
      try
      {
         mHybridge.updateState(jsonResult);
      }
      catch(NullPointerException exception)
      {
         String message = "Problem with JSON object " + exception.getMessage();
         Log.e(TAG, message, exception);
      }

      return jsonResult;
   }
}
