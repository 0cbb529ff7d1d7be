/*
 * Builds a logout confirmation dialog for an activity: the positive button ends the session
 * through AndroidUtilities.logout, and the negative button has no listener, so it only dismisses
 * the dialog.
 */
package pribeza.transportistas.utils.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import pribeza.transportistas.R;

public class AlertDialogBasicBuilder {

	static public AlertDialog.Builder getLogoutAlertDialogBuilder(final Activity activity){
		// The builder is returned without being shown, so callers can adjust it before calling
		// show().
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Cerrar sesi\u00f3n");
		builder.setMessage(activity.getString(R.string.abandonar_sesion_pregunta));
		builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AndroidUtilities.logout(activity);
			}
		});
		builder.setNegativeButton("No", null);
		return builder;
	}
}
