/*
 * Shows a dialog with a title, a content text and two buttons, built from the values gathered in
 * Builder. The caller fills a Builder through its setters and calls build(), which hands the
 * Builder to the private constructor. The constructor inflates the layout, fills both texts and
 * wires both buttons through initButton.
 */
package com.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gd.useful.wifi.R;

/**
 * 标题、内容和两个按钮的对话框；点按钮先关闭对话框，再通知监听
 */
public class CommonDialog extends Dialog {

    public interface OnConfirmListener {
        void onClick(View view);
    }

    public interface OnCancelListener {
        void onClick(View view);
    }

    private CommonDialog(Builder builder) {
        super(builder.context);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(builder.title);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(builder.content);
        // A null listener becomes a null View.OnClickListener, which initButton skips. Otherwise
        // the method reference adapts the dialog's own listener interface to View.OnClickListener.
        initButton(R.id.tv_dialog_confirm, builder.confirmText, builder.confirmListener == null ? null : builder.confirmListener::onClick);
        initButton(R.id.tv_dialog_cancel, builder.cancelText, builder.cancelListener == null ? null : builder.cancelListener::onClick);
    }

    private void initButton(int id, String text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        // The click handler is set even without a listener, so every tap still closes the dialog.
        button.setOnClickListener(view -> {
            dismiss();
            if (listener != null) listener.onClick(view);
        });
    }

    public static class Builder {

        private final Context context;
        /**
         * Any text left unset is passed as null to TextView.setText, which shows it as empty.
         */
        private String title, confirmText, cancelText;
        private CharSequence content;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;

        /**
         * This context also becomes the dialog's own context in the constructor.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) { this.title = title; }
        public void setContent(CharSequence content) { this.content = content; }
        public void setConfirmText(String confirmText) { this.confirmText = confirmText; }
        public void setCancelText(String cancelText) { this.cancelText = cancelText; }
        public void setConfirmListener(OnConfirmListener confirmListener) { this.confirmListener = confirmListener; }
        public void setCancelListener(OnCancelListener cancelListener) { this.cancelListener = cancelListener; }

        public CommonDialog build() {
            return new CommonDialog(this);
        }
    }
}
