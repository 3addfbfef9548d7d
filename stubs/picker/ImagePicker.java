// Replacement for the image picker library: asks the system for an image (ACTION_GET_CONTENT, image/*)
// through the activity's result registry and hands the returned Uri, or null, to the listener.
package picker;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import picklistener.OnImagePickedListener;

public class ImagePicker {

	private final ComponentActivity activity;
	private ActivityResultLauncher<String> launcher;

	private ImagePicker(ComponentActivity activity) {
		this.activity = activity;
	}

	public static ImagePicker from(ComponentActivity activity) {
		return new ImagePicker(activity);
	}

	public void pickImage(final OnImagePickedListener listener) {
		launcher = activity.getActivityResultRegistry().register("picker.ImagePicker",
				new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
					@Override
					public void onActivityResult(Uri uri) {
						launcher.unregister();
						listener.onImagePicked(uri);
					}
				});
		launcher.launch("image/*");
	}
}
