/*
 * Supplies the first-start agreement dialog as a subclass of the library's privacy dialog that
 * fills in this app's own texts.
 */
package cn.com.pelrara.publicinspectegova;

import android.os.Bundle;
import android.view.View;

import cn.com.pelrara.publicinspect.lib.dialog.PrivacyDialogFragment;

/**
 * 创建首次启动时的用户协议与隐私政策对话框
 */
public class PrivacyDialogFactory {

    public static PrivacyDialogFragment newInstance() {
        return new PrivacyDialog();
    }

    /** 填写标题、内容和左右按钮文字；左按钮不同意，右按钮同意 */
    public static class PrivacyDialog extends PrivacyDialogFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Texts are set from the app's string resources, after the parent's onViewCreated has
            // run.
            titleView.setText(R.string.privacy_title);
            messageView.setText(R.string.privacy_message);
            leftButton.setText(R.string.privacy_disagree);
            rightButton.setText(R.string.privacy_agree);
        }
    }
}
