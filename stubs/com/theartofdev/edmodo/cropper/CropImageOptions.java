// Replacement for the cropper library's options: how the crop screen writes the cropped image.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CropImageOptions implements Serializable {

	public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.PNG;
	public int outputCompressQuality = 90;
}
