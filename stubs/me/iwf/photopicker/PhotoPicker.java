package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the PhotoPicker library's entry (not served on Maven Central): opens PhotoPickerActivity
 * for request 233; the chosen paths come back in the extra SELECTED_PHOTOS.
 */
public class PhotoPicker {

    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent intent = new Intent();

        PhotoPickerBuilder() {
            intent.putExtra(PhotoPickerActivity.MAX_COUNT, 9);
        }

        /** Shows a "take photo" button. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            intent.putExtra(PhotoPickerActivity.SHOW_CAMERA, showCamera);
            return this;
        }

        /** Lets a long press preview a photo. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            intent.putExtra(PhotoPickerActivity.PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        /** Takes a photo at once instead of listing the stored ones. */
        public PhotoPickerBuilder setOpenCamera(boolean openCamera) {
            intent.putExtra(PhotoPickerActivity.OPEN_CAMERA, openCamera);
            return this;
        }

        /** The most photos that can be chosen. */
        public PhotoPickerBuilder setPhotoCount(int maxCount) {
            intent.putExtra(PhotoPickerActivity.MAX_COUNT, maxCount);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, PhotoPickerActivity.class), REQUEST_CODE);
        }
    }
}
