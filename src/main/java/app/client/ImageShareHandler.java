/*
 * Shares an image file on Android. share first runs a storage permission step, then writes the
 * file as a PNG into the shared image store through MediaStore and opens the system chooser with
 * the resulting content URI. On Android 9 and below, when the permission check does not return 0,
 * it passes the write permission on with request code 10101019 and throws ShareException, so the
 * share stops and must be started again. Any failure while saving is also wrapped in
 * ShareException.
 */
package app.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;
import java.io.OutputStream;

import sharing.ImageSharer;

public class ImageShareHandler implements ImageSharer {

	private final AndroidApplication activity;

	public ImageShareHandler(AndroidApplication activity) {
		this.activity = activity;
	}

	private void launchShareIntent(File file) throws ShareException {
		Uri uri;
		try {
			uri = saveToGallery(file);
		} catch (Exception e) {
			throw new ShareException(e);
		}
		// The stream extra carries the MediaStore URI, and the type matches the PNG that
		// saveToGallery writes.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		String chooserTitle = "Kakele";
		Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
		activity.startActivity(chooserIntent);
	}

	// Only needed up to Android 9; newer versions write through MediaStore without it
	private void checkStoragePermission() throws ShareException {
		if (Build.VERSION.SDK_INT > 28) {
			return;
		}
		if (v.a_2.a(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
			return;
		}
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		u.b_2.n(activity, new String[] {permission}, 10101019);
		throw new ShareException(new IllegalStateException("Write to external storage permission not granted yet."));
	}

	/**
	 * Each call inserts a new row under a fixed title, decodes the temp file and re-encodes it as
	 * PNG at quality 100 into that row. The try-with-resources closes the stream before the URI is
	 * returned.
	 */
	private Uri saveToGallery(File tmp) throws Exception {
		ContentValues contentValues = new ContentValues();
		String title = "kakele-tmp-share";
		contentValues.put("title", title);
		String mime = "image/png";
		contentValues.put("mime_type", mime);
		ContentResolver resolver = activity.getContentResolver();
		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri outUri = resolver.insert(contentUri, contentValues);
		try (OutputStream stream = activity.getContentResolver().openOutputStream(outUri)) {
			Bitmap bitmap = BitmapFactory.decodeFile(tmp.getPath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return outUri;
	}

	@Override
	public void share(File tmp) throws ShareException {
		// The permission step runs first so that it can throw before anything is written to the
		// image store.
		checkStoragePermission();
		launchShareIntent(tmp);
	}
}
