package com.norsario.scanner.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a picture with the camera app into dir/name. The file's uri stays in imageUri, so the
 * activity can find the picture in onActivityResult.
 */
public class GetPhoto {
	private static final int REQUEST_CAMERA = 1;
	public static Uri imageUri;
	private Activity activity;
	private File file;

	public GetPhoto(Activity activity, String dir, String name) {
		this.activity = activity;
		this.file = new File(dir, name);
	}

	public void getFromCamera() {
		imageUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}
