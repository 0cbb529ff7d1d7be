/*
 * Shows one image full screen in a zoomable view, with no title bar. The path comes from the
 * static field imagePath, which callers set before starting the activity. The bitmap is loaded in
 * onCreate and released in onDestroy.
 */
package pribeza.transportistas.view.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import pribeza.transportistas.R;
import pribeza.transportistas.utils.GalleryUtils;
import pribeza.transportistas.view.helpers.TouchImageView;

public class ImagenPantallaCompleta extends Activity {

	/**
	 * Static, so it is shared by every instance and keeps the last path set.
	 */
	public static String imagePath;
	public Bitmap image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_imagen_pantalla_completa);
		TouchImageView imgDisplay = (TouchImageView) findViewById(R.id.imgDisplay);
		// Releases any bitmap already held in the field before it is replaced.
		GalleryUtils.freeBitmapMemory(image);
		image = GalleryUtils.getBitmapFromPath(imagePath);
		imgDisplay.setImageBitmap(image);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released once the screen is gone, so the view never draws a recycled bitmap while it
		// leaves.
		GalleryUtils.freeBitmapMemory(image);
	}

}
