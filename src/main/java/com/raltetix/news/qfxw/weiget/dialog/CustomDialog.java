package com.raltetix.news.qfxw.weiget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltetix.news.qfxw.R;

/**
 * A dialog with a title, a message and two buttons, built by AlertDialogBuilder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {

        private final Context context;
        private int title;
        private int message;
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(int message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog; each button calls its listener, which dismisses the dialog where it means to.
         */
        public CustomDialog create(Context context) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.dialog_custom);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bind(final CustomDialog dialog, Button button, int text,
                          final DialogInterface.OnClickListener listener, final int which) {
            if (text == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
