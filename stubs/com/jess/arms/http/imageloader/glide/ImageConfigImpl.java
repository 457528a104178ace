// Stand-in for MVPArms' ImageConfigImpl: what to load and where to show it.
package com.jess.arms.http.imageloader.glide;

import android.widget.ImageView;

public class ImageConfigImpl {
    private final String mUrl;
    private final ImageView mImageView;

    private ImageConfigImpl(Builder builder) {
        mUrl = builder.mUrl;
        mImageView = builder.mImageView;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUrl() {
        return mUrl;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Unlike MVPArms's builder, this one sets only the url and the image view, with no
     * placeholder, error image or transformation.
     */
    public static final class Builder {
        private String mUrl;
        private ImageView mImageView;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public ImageConfigImpl build() {
            return new ImageConfigImpl(this);
        }
    }
}
