// Stand-in for QMUI 1.x's QMUIBottomSheet with BottomGridSheetBuilder: a plain dialog at the bottom
// of the screen with one or two rows of icon items (each view tagged with its item's tag) and a
// button below them.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIBottomSheet extends Dialog {

    public QMUIBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class BottomGridSheetBuilder {
        private final Context mContext;
        private final List<Object[]> mItems = new ArrayList<>();
        private CharSequence mButtonText;
        private View.OnClickListener mButtonClickListener;
        private OnSheetItemClickListener mItemClickListener;

        public BottomGridSheetBuilder(Context context) {
            mContext = context;
        }

        /** style 0 puts the item in the first row, 1 in the second. */
        public BottomGridSheetBuilder addItem(int imageRes, CharSequence text, Object tag, int style) {
            mItems.add(new Object[]{imageRes, text, tag, style});
            return this;
        }

        public BottomGridSheetBuilder setButtonText(CharSequence buttonText) {
            mButtonText = buttonText;
            return this;
        }

        public BottomGridSheetBuilder setButtonClickListener(View.OnClickListener listener) {
            mButtonClickListener = listener;
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        public QMUIBottomSheet build() {
            final QMUIBottomSheet sheet = new QMUIBottomSheet(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout[] rows = {new LinearLayout(mContext), new LinearLayout(mContext)};
            for (Object[] item : mItems) {
                LinearLayout itemView = new LinearLayout(mContext);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setPadding(0, 24, 0, 24);
                ImageView icon = new ImageView(mContext);
                icon.setImageResource((Integer) item[0]);
                itemView.addView(icon, 96, 96);
                TextView text = new TextView(mContext);
                text.setText((CharSequence) item[1]);
                itemView.addView(text);
                itemView.setTag(item[2]);
                itemView.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(sheet, v);
                    }
                });
                rows[(Integer) item[3] == 1 ? 1 : 0].addView(itemView,
                        new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(rows[0]);
            root.addView(rows[1]);
            if (mButtonText != null) {
                Button button = new Button(mContext);
                button.setText(mButtonText);
                button.setOnClickListener(mButtonClickListener != null ? mButtonClickListener : v -> sheet.dismiss());
                root.addView(button);
            }
            sheet.setContentView(root);
            // Only the gravity is set here, so the window keeps the default dialog width and
            // appears without a slide-in, while QMUI's sheet spans the screen width and slides up
            // from the bottom.
            sheet.getWindow().setGravity(Gravity.BOTTOM);
            return sheet;
        }

        public interface OnSheetItemClickListener {
            void onClick(QMUIBottomSheet dialog, View itemView);
        }
    }
}
