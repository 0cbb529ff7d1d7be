package pribeza.transportistas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import pribeza.transportistas.view.activities.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its launcher does: LoginActivity, under Robolectric (the app's host
 * here), against the API at pribeza.apiURL. What it shows is saved to target/login.png. Not part
 * of the test run: README.md gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View pantalla = activity.getWindow().getDecorView();
        Bitmap captura = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(captura));
        try (FileOutputStream png = new FileOutputStream("target/login.png")) {
            captura.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
