/*
 * Starts the main screen under Robolectric and prints the visible text of its view tree, and of
 * any dialog that is showing. It then draws both into one bitmap and saves it as
 * target/start-screen.png. NATIVE graphics mode is what makes draw put real pixels into that
 * bitmap.
 */
package ixlevo.punter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start, not a test (kept out of the default run): Robolectric, the host, creates ICA from the manifest
 * and launches ICActivity against the web API stand-in; this prints what the main screen shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        ICActivity activity = startMain();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== main screen ==");
        print(screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing, since getLatestDialog can return one that was
        // already dismissed.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("== dialog ==");
            print(dialogView, "");
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        if (dialogView != null) {
            // The screen is dimmed with black at alpha 120, then the dialog is drawn centred. For
            // example, a 1080-wide screen and an 800-wide dialog give an x offset of 140.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only views with non-empty text are printed. Each level of depth adds two spaces of
        // indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
