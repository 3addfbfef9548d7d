// Replacement for the image picker library's listener: receives the picked image, or null.
package picklistener;

import android.net.Uri;

public interface OnImagePickedListener {
	void onImagePicked(Uri uri);
}
