// Replaces the outside library gclibrary: DialogMaker, the confirm dialog behind showAlertDialog.
package com.gclibrary.view.customdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogMaker {

    public interface DialogCallBack {
        void onButtonClicked(Dialog dialog, int position, Object tag);

        void onCancelDialog(Dialog dialog, Object tag);
    }

    // 按钮下标：0 在左（NEGATIVE），1 在右（POSITIVE），2 居中（NEUTRAL）
    private static final int[] WHICH = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};

    public static Dialog showAlertDialog(Context context, String title, String[] buttons, final DialogCallBack callBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(title).create();
        for (int i = 0; i < buttons.length && i < WHICH.length; i++) {
            final int position = i;
            dialog.setButton(WHICH[i], buttons[i], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callBack != null) callBack.onButtonClicked(dialog, position, null);
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callBack != null) callBack.onCancelDialog(dialog, null);
            }
        });
        dialog.show();
        return dialog;
    }
}
