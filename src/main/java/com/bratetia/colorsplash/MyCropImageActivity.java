/*
 * Crop screen that speaks the cropper library's intent extras. It reads the options and the source
 * Uri, decodes the source into the crop view and answers with one of three results: the cropped
 * file's Uri, a cancel, or the library's error code with the exception. Output always goes to a
 * single cache file named cropped plus the format's extension, so each save replaces the last one.
 */
package com.bratetia.colorsplash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyCropImageActivity extends AppCompatActivity {

	private CropImageView cropImageView;
	private CropImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_crop_image);

		cropImageView = findViewById(R.id.cropImageView);
		options = (CropImageOptions) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
		Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);

		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data it cannot read, and throwing here sends that case
			// to the same error result as a failed open.
			if (bitmap == null) {
				throw new IOException("Not an image: " + source);
			}
			cropImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			finishWithError(e);
			return;
		}

		findViewById(R.id.cropCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.cropDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCroppedImage();
			}
		});
	}

	private void saveCroppedImage() {
		// The extension follows the format's name in lower case; JPEG, for example, gives
		// cropped.jpeg.
		File file = new File(getCacheDir(), "cropped." + options.outputCompressFormat.name().toLowerCase());
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropImageView.getCroppedImage().compress(options.outputCompressFormat, options.outputCompressQuality, out);
			out.close();
		} catch (IOException e) {
			finishWithError(e);
			return;
		}
		// This is a file Uri to the cache copy, and it is set only after the stream was written
		// and closed without an exception.
		setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(file)));
		finish();
	}

	private void finishWithError(Exception e) {
		setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e));
		finish();
	}
}
