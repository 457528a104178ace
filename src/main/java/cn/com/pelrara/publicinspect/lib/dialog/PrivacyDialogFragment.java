/*
 * Shows a centred dialog that can't be cancelled, with a title, a message and two buttons from a
 * fixed layout, sized to 80% of the screen width. Button clicks are passed, with this fragment's
 * tag, to the host activity, which must implement DialogButtonListener. The protected views are
 * set only once onViewCreated has run, so callers fill them after that.
 */
package cn.com.pelrara.publicinspect.lib.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.lib.R;

import timber.log.Timber;

public class PrivacyDialogFragment extends DialogFragment {

	protected TextView titleView;

	protected TextView messageView;
	protected Button leftButton;
	protected Button rightButton;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.g_fragment_privacy_dialog, container, false);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getDialog() != null) {
			// 不显示title
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 非cancelable，自然也不会安back键dismiss，去除back key的情况如下：
			getDialog().setCancelable(false);
			// 非cancelable，自然也不会安外部dismiss，启用外部dismiss如下：
			getDialog().setCanceledOnTouchOutside(false);
			// The release of the back key is consumed; any other key event, including the back
			// key's press, is left unhandled.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
						return true;
					} else {
						return false;
					}
				}
			});
			// 设置dialog宽度，位置等参数
			final Window window = getDialog().getWindow();
			// For example a 1080 px wide screen gives an 864 px wide dialog; the height follows
			// the content.
			if (window != null) {
				// 设置dialog宽度是屏幕的80%
				final Point size = new Point();
				window.getWindowManager().getDefaultDisplay().getSize(size);
				final WindowManager.LayoutParams lp = window.getAttributes();
				lp.gravity = Gravity.CENTER;
				lp.width = (int) (size.x * 0.8);
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}
		} else {
			// Without a dialog the window setup is skipped, but the buttons and text views are
			// still wired.
			Timber.e("getDialog 为空");
		}

		leftButton = view.findViewById(R.id.left_btn);
		// The cast throws ClassCastException if the host activity doesn't implement
		// DialogButtonListener; the tag lets one activity tell several dialogs apart.
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogButtonListener)getActivity()).onLeftClick(getTag());
			}
		});

		rightButton = view.findViewById(R.id.right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DialogButtonListener)getActivity()).onRightClick(getTag());
			}
		});

		titleView = view.findViewById(R.id.title);
		messageView = view.findViewById(R.id.message);
	}

	/**
	 * Implemented by the hosting activity; each method receives the tag the fragment was shown
	 * with.
	 */
	public interface DialogButtonListener {
		void onLeftClick(String tag);
		void onRightClick(String tag);
	}
}
