/*
 * Downloads an image on a background thread and shows it, with rounded corners, in the activity's
 * profile image. The constructor binds a Handler to the calling thread's Looper, so it must be
 * built on a thread that has one, normally the UI thread, while run() executes elsewhere. run()
 * stores the decoded bitmap in a field and posts a message. handleMessage then draws from that
 * field on the Looper thread.
 */
package ixlevo.punter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

final class ThumbnailLoader implements Handler.Callback, Runnable {
	ThumbnailLoader(ICActivity parent, String s) {
		activity = parent;
		handler = new Handler(this);
		url = s;
	}

	@Override
	public final void run() {
		try {
			Log.e(activity.logTag,
					"bitmapaaaaaaaaa");
			stream = new URL(url).openStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(activity.logTag,
					" Can't download thumb 1, MURL");
			// A bad URL or a failed connection posts a message with no bitmap. The field stays
			// null, so handleMessage leaves the image unchanged.
			handler.obtainMessage(100, null).sendToTarget();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(activity.logTag,
					" Can't download thumb 1, IO");
			handler.obtainMessage(100, null).sendToTarget();
			return;
		}
		// decodeStream returns null for data it cannot decode, which also leaves the image as it
		// was.
		bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.obtainMessage(100, bitmap).sendToTarget();
		Log.e(activity.logTag, "runBitmapLoad " + bitmap);
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		if (bitmap != null) {
			ImageView _imageView = activity.profileImage;
			Bitmap input = bitmap;
			float cornerRadius = 5.0F;
			// draws the thumbnail through a rounded-rectangle mask
			Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
			// SRC_IN keeps the image's pixels only where the rounded rectangle was drawn, so the
			// corners outside the 5 px radius stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(input, rect, rect, paint);
			_imageView.setImageBitmap(output);
		}
		return false;
	}

	final ICActivity activity;
	private Handler handler;
	private String url;
	private Bitmap bitmap;
	private InputStream stream;
}
