package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the PhotoPicker library's preview entry (not served on Maven Central): opens
 * PhotoPagerActivity for request 666; with the delete button shown, the photos left come back in
 * the extra SELECTED_PHOTOS.
 */
public class PhotoPreview {

    public static final int REQUEST_CODE = 666;

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private final Intent intent = new Intent();

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            intent.putStringArrayListExtra(PhotoPagerActivity.PHOTOS, photos);
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int index) {
            intent.putExtra(PhotoPagerActivity.CURRENT_ITEM, index);
            return this;
        }

        public PhotoPreviewBuilder setShowDeleteButton(boolean show) {
            intent.putExtra(PhotoPagerActivity.SHOW_DELETE, show);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, PhotoPagerActivity.class), REQUEST_CODE);
        }
    }
}
