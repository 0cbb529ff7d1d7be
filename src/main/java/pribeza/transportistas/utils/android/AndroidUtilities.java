/*
 * Static helpers for activities: one hides the soft keyboard of the focused view. The other ends
 * the user session by blanking the stored token and identifiers in a private preferences file. It
 * then opens the login screen with an exit flag and finishes the calling activity.
 */
package pribeza.transportistas.utils.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import pribeza.transportistas.config.Configuration;
import pribeza.transportistas.view.activities.LoginActivity;

public class AndroidUtilities {

	// *****************************************************
	// Hides the soft keyboard shown for the view that
	// currently has focus.
	// *****************************************************
	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	        Activity.INPUT_METHOD_SERVICE);
	    View currentFocus = activity.getCurrentFocus();
	    // With no focused view there is no window token to pass, so the method does nothing.
	    if (currentFocus == null)
	        return;
	    inputMethodManager.hideSoftInputFromWindow(
	        currentFocus.getWindowToken(), 0);
	}
	
	
	public static void logout(Activity activity){
		// Clear the stored session data
		SharedPreferences userData = activity.getSharedPreferences("pribeza.transportes", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = userData.edit();
		// The keys are overwritten with empty strings rather than removed, so later reads find
		// them present but blank.
		editor.putString(Configuration.USER_TOKEN, "");
		editor.putString(Configuration.USER_SAP_ID, "");
		editor.putString(Configuration.USER_LOGON_ID, "");
		// commit writes synchronously, so the cleared values are stored before the login screen
		// starts.
		editor.commit();

		Intent login = new Intent(activity, LoginActivity.class);
		// If the login activity is already in the task, the activities above it are closed and it
		// comes to the front.
		login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		login.putExtra(Configuration.EXIT, true);
		activity.startActivity(login);
		activity.finish();
	}
	
}
