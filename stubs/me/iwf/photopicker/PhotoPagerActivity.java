package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Stand-in for the PhotoPicker library's preview screen: shows one photo (a path or a URL; a
 * "#url_ignore" mark is dropped) at a time, a tap on the right or left half goes to the next or
 * previous one; with the delete button, the photos left are returned in SELECTED_PHOTOS.
 */
public class PhotoPagerActivity extends Activity {

    static final String PHOTOS = "PHOTOS";
    static final String CURRENT_ITEM = "CURRENT_ITEM";
    static final String SHOW_DELETE = "SHOW_DELETE";

    private ArrayList<String> photos;
    private int current;
    private ImageView image;
    private TextView counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getStringArrayListExtra(PHOTOS);
        if (photos == null || photos.isEmpty()) {
            finish();
            return;
        }
        current = Math.max(0, Math.min(getIntent().getIntExtra(CURRENT_ITEM, 0), photos.size() - 1));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Paging is by tapping the right or left half of the photo, in place of the real screen's
        // swipe between pages.
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    show(current + (event.getX() > v.getWidth() / 2f ? 1 : -1));
                }
                return true;
            }
        });
        root.addView(image);
        counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        root.addView(counter);
        if (getIntent().getBooleanExtra(SHOW_DELETE, true)) {
            Button delete = new Button(this);
            delete.setText("删除");
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo is removed at once, without the real screen's undo prompt or its
                    // confirmation before the last photo is deleted.
                    photos.remove(current);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
                    if (photos.isEmpty()) {
                        finish();
                    } else {
                        show(Math.min(current, photos.size() - 1));
                    }
                }
            });
            root.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        }
        setContentView(root);
        show(current);
    }

    private void show(final int index) {
        if (index < 0 || index >= photos.size()) {
            return;
        }
        current = index;
        counter.setText((index + 1) + "/" + photos.size());
        image.setImageBitmap(null);
        final String photo = photos.get(index).replaceFirst("#url_ignore$", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = photo.contains("://") ? new URL(photo).openStream() : new FileInputStream(photo)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                    // shown empty
                }
                final Bitmap shown = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (index == current) {
                            image.setImageBitmap(shown);
                        }
                    }
                });
            }
        }, "photo-preview").start();
    }
}
