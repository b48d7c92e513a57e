package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/** Stand-in for Material Dialogs (its support libraries aren't served here), on AlertDialog. */
public class MaterialDialog extends AlertDialog {
    private ProgressBar progressBar;

    protected MaterialDialog(Context context) {
        super(context);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final MaterialDialog dialog;
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            dialog = new MaterialDialog(context);
        }

        public Builder title(int titleRes) {
            dialog.setTitle(titleRes);
            return this;
        }

        public Builder content(CharSequence content) {
            dialog.setMessage(content);
            return this;
        }

        public Builder content(int contentRes) {
            return content(dialog.getContext().getText(contentRes));
        }

        public Builder positiveText(int textRes) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textRes),
                    (d, which) -> onPositive.onClick(dialog, DialogAction.POSITIVE));
            return this;
        }

        public Builder negativeText(int textRes) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textRes), (DialogInterface.OnClickListener) null);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            dialog.progressBar = new ProgressBar(dialog.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            dialog.progressBar.setMax(max);
            dialog.setView(dialog.progressBar);
            return this;
        }

        public MaterialDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
