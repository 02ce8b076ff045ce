package com.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gd.useful.wifi.R;

public class CommonDialog extends Dialog {

    public interface OnConfirmListener {
        void onClick(View view);
    }

    public interface OnCancelListener {
        void onClick(View view);
    }

    private CommonDialog(final Builder builder)
    {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(builder.title);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(builder.content);
        initButton(R.id.tv_dialog_confirm, builder.confirmText, view -> {
            if (builder.confirmListener != null) builder.confirmListener.onClick(view);
        });
        initButton(R.id.tv_dialog_cancel, builder.cancelText, view -> {
            if (builder.cancelListener != null) builder.cancelListener.onClick(view);
        });
    }

    private void initButton(int id, String text, final View.OnClickListener listener)
    {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(view -> {
            dismiss();
            listener.onClick(view);
        });
    }

    public static class Builder {

        private final Context context;
        private String title, confirmText, cancelText;
        private CharSequence content;
        private OnConfirmListener confirmListener;
        private OnCancelListener cancelListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence content)
        {
            this.content = content;
            return this;
        }

        public Builder setConfirmText(String confirmText)
        {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelText(String cancelText)
        {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmListener(OnConfirmListener confirmListener)
        {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setCancelListener(OnCancelListener cancelListener)
        {
            this.cancelListener = cancelListener;
            return this;
        }

        public CommonDialog build()
        {
            return new CommonDialog(this);
        }
    }
}
