/*
 * Bottom dialog for entering one value. It shows a title and an EditText prefilled with content,
 * with numeric or plain-text input chosen by isNum. The dialog appears as soon as initDialog runs.
 * tv_d_ok1 only closes it. tv_d_ok2 checks the text, then closes the dialog and passes the text to
 * the OnClickListener.
 */
package com.cynono.jtwx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.util.ToastUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;

public class InputDialog {

    public void initDialog(final Context context, String title, String content, String hint, final boolean isNum,
                           final OnClickListener onClickListener) {
        View view = View.inflate(context, R.layout.dialog_input, null);

        TextView tvDTitle = (TextView) view.findViewById(R.id.tv_d_title);
        // The EditText's id is tv_d_content.
        final EditText etDContent = (EditText) view.findViewById(R.id.tv_d_content);
        final TextView tvDOk1 = (TextView) view.findViewById(R.id.tv_d_ok1);
        TextView tvDOk2 = (TextView) view.findViewById(R.id.tv_d_ok2);

        final Dialog dialog = DialogUtils.dialogBottom(context, view, true);
        Tools.showDialog(dialog);

        tvDTitle.setText(title);

        etDContent.setHint(hint);
        etDContent.setText(content);
        // TYPE_CLASS_NUMBER with no extra flags accepts plain digits only, without a sign or
        // decimal point.
        if (isNum) {
            etDContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            etDContent.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        tvDOk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
            }
        });

        tvDOk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strContent = etDContent.getText().toString();
                // Empty input keeps the dialog open and shows a toast. The toast is the quantity
                // message when isNum is true and the nickname message otherwise. The callback then
                // receives only non-empty text.
                if (TextUtils.isEmpty(strContent)) {
                    ToastUtils.showShort(context, isNum ? "数量不能为空！" : "昵称不能为空!");
                    return;
                }
                Tools.dimssDialog(dialog);
                if (onClickListener != null) {
                    onClickListener.onClick(strContent);
                }
            }
        });
    }

    public interface OnClickListener {
        void onClick(String content);
    }
}
