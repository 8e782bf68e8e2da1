/*
 * A screen that opens its chooser dialog, built by initView, when rlyt_photo is tapped; the chosen
 * item starts either the camera, which writes to a fixed cache file, or the gallery picker.
 * onActivityResult gets the picture's uri from that file or from the returned data, and
 * decodeSquare downsamples it, crops the centre square and scales it. The result goes to upload,
 * which subclasses override to send it. Once the upload gives a url, save puts the file into the
 * image loader's disk cache under that url and drops the stale memory entry. initView must run
 * first, because onClick ignores taps while the dialog is null.
 */
package com.jalderix.mobile.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quabevia.framework.app.AppConfigure;
import com.jalderix.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A screen whose picture can be changed: a tap on rlyt_photo offers the camera or the gallery, and
 * the chosen picture, cut to a square of PHOTO_SIZE pixels, reaches upload(Intent) as the Bitmap
 * extra "data".
 */
public class BasePhotoActivity extends BaseActivity {
	/**
	 * These request codes let onActivityResult tell the camera result from the gallery result.
	 */
	private static final int REQUEST_CAMERA = 101;
	private static final int REQUEST_PICK = 102;
	private static final int PHOTO_SIZE = 200;

	protected ImageView ivPhoto;
	private AlertDialog photoDialog;
	private File cameraFile;

	protected void initView() {
		// The camera always writes to this one file, so each new shot replaces the previous one.
		cameraFile = new File(AppConfigure.getDir("cache"), "yz_camera.jpg");
		photoDialog = new AlertDialog.Builder(this)
				.setItems(new String[] { getString(R.string.act_photo_take), getString(R.string.act_photo_pick) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// The cache folder is created before the camera is told to
									// write into it.
									cameraFile.getParentFile().mkdirs();
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
									startForPhoto(intent, REQUEST_CAMERA);
								} else {
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									startForPhoto(intent, REQUEST_PICK);
								}
							}
						}).create();
	}

	private void startForPhoto(Intent intent, int requestCode) {
		try {
			// When no installed app handles the intent, a toast is shown instead of the exception
			// escaping.
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.act_photo_none);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlyt_photo && photoDialog != null) {
			photoDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the screen unchanged and shows no message.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri = null;
		if (requestCode == REQUEST_CAMERA) {
			// For the camera the returned data is not used; the picture is read back from the file
			// passed as EXTRA_OUTPUT.
			uri = Uri.fromFile(cameraFile);
		} else if (requestCode == REQUEST_PICK && data != null) {
			uri = data.getData();
		}
		if (uri != null) {
			Bitmap photo = decodeSquare(uri);
			if (photo != null) {
				Intent picdata = new Intent();
				picdata.putExtra("data", photo);
				upload(picdata);
			} else {
				showToast(R.string.act_photo_none);
			}
		}
	}

	private Bitmap decodeSquare(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// The first pass read only the size. For a 1200 x 1600 picture this gives 1200 / 200 =
			// 6, so each side is read at about a sixth (the decoder may round down to a power of
			// two). A short side under 400 gives 1, and so does a failed size read, which leaves a
			// width of -1.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / PHOTO_SIZE);
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// The crop is centred: a 200 x 300 bitmap gives side 200, x offset 0 and y offset (300
			// - 200) / 2 = 50.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			// Whatever the sample size left, the final scale sets the size to exactly PHOTO_SIZE
			// by PHOTO_SIZE, up or down.
			return Bitmap.createScaledBitmap(square, PHOTO_SIZE, PHOTO_SIZE, true);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Receives the chosen picture as the Bitmap extra "data".
	 */
	protected void upload(Intent picdata) {
	}

	/**
	 * Keeps the uploaded file as the image cached for its new url, so that the url shows it without
	 * a download, and shows it in ivPhoto.
	 */
	protected boolean save(File file, String url) {
		// Missing input returns false without touching either cache.
		if (file == null || !file.exists() || TextUtils.isEmpty(url)) {
			return false;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ImageLoader loader = ImageLoader.getInstance();
			boolean saved = loader.getDiskCache().save(url, in, null);
			// The memory entry is removed so the next display of the url reads the new disk copy
			// instead of an older bitmap.
			MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
			if (saved && ivPhoto != null) {
				ivPhoto.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			}
			return saved;
		} catch (IOException e) {
			return false;
		} finally {
			// The stream is closed on every path, and a failure while closing it is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
