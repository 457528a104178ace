package me.iwf.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the PhotoPicker library's picking screen: lists the images in external storage,
 * newest first, lets up to the set count be checked, or takes one with the camera app, and returns
 * the paths in SELECTED_PHOTOS.
 */
public class PhotoPickerActivity extends Activity {

    static final String MAX_COUNT = "MAX_COUNT";
    static final String SHOW_CAMERA = "SHOW_CAMERA";
    static final String PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String OPEN_CAMERA = "OPEN_CAMERA";
    private static final int TAKE_PHOTO = 1;

    private final List<File> images = new ArrayList<>();
    private ListView list;
    private TextView title;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(MAX_COUNT, 9);
        if (getIntent().getBooleanExtra(OPEN_CAMERA, false)) {
            if (savedInstanceState == null) {
                takePhoto();
            }
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        title = new TextView(this);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (getIntent().getBooleanExtra(SHOW_CAMERA, true)) {
            bar.addView(button("拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            }));
        }
        bar.addView(button("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < images.size(); i++) {
                    if (list.isItemChecked(i)) {
                        paths.add(images.get(i).getAbsolutePath());
                    }
                }
                finishWith(paths);
            }
        }));
        root.addView(bar);
        // Unlike the real picker, which queries the MediaStore, this walks external storage down
        // to six folder levels below its root and skips hidden folders.
        collect(Environment.getExternalStorageDirectory(), 0);
        Collections.sort(images, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
        List<String> names = new ArrayList<>();
        for (File image : images) {
            names.add(image.getName());
        }
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Photos appear as a checkable list of file names, not the real picker's thumbnail grid.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > maxCount) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多只能选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        if (getIntent().getBooleanExtra(PREVIEW_ENABLED, false)) {
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<String> one = new ArrayList<>();
                    one.add(images.get(position).getAbsolutePath());
                    PhotoPreview.builder().setPhotos(one).start(PhotoPickerActivity.this);
                    return true;
                }
            });
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void showCount() {
        title.setText("选择图片 (" + list.getCheckedItemCount() + "/" + maxCount + ")");
    }

    private void collect(File dir, int depth) {
        File[] files = dir == null || depth > 6 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory() && !name.startsWith(".")) {
                collect(file, depth + 1);
            } else if (name.matches(".+\\.(jpe?g|png|gif|webp|bmp)")) {
                images.add(file);
            }
        }
    }

    private void takePhoto() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (list == null) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output file the camera app returns only a small preview bitmap in "data", so
        // the photo saved here is low resolution, unlike the real picker, which has the camera
        // write the full image to a file.
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (photo == null) {
            if (list == null) {
                finish();
            }
            return;
        }
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        finishWith(paths);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        finish();
    }
}
