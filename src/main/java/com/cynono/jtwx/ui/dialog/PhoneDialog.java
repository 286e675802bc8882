/*
 * Bottom dialog that shows a phone number under a title. Confirming closes it and passes whatever
 * text tv_d_tel holds at that moment to Tools.callPhone. When content is empty, the number is
 * fetched with getBasicConfig and written into tv_d_tel when the response arrives. A tap before
 * the response therefore passes the empty text.
 */
package com.cynono.jtwx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.http.model.Result;
import com.gclibrary.http.subscriber.IOnNextListener;
import com.gclibrary.http.subscriber.ProgressSubscriber;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.entity.AboutEntity;
import com.cynono.jtwx.http.HttpHelperUser;

/**
 * "电话对话框"
 */
public class PhoneDialog {

    /**
     * Kept as a field so the asynchronous response can update the view after initDialog has
     * returned.
     */
    private TextView tvDTel;

    public void initDialog(final Context context, String title, String content) {
        View view = View.inflate(context, R.layout.dialog_phone, null);

        TextView tvDTitle = (TextView) view.findViewById(R.id.tv_d_title);
        tvDTel = (TextView) view.findViewById(R.id.tv_d_tel);
        TextView tvDOk = (TextView) view.findViewById(R.id.tv_d_ok);

        tvDTel.setText(content);
        final Dialog dialog = DialogUtils.dialogBottom(context, view, true);
        Tools.showDialog(dialog);

        tvDTitle.setText(title);

        if (TextUtils.isEmpty(content))
            requestgetBasicConfig(context);

        tvDOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
                // The number is read at tap time, so a number fetched later is the one used.
                Tools.callPhone(context, tvDTel.getText().toString());
            }
        });
    }

    private void requestgetBasicConfig(Context context) {
        HttpHelperUser.getInstance().getBasicConfig(
                new ProgressSubscriber<>(context, false, new IOnNextListener<Result<AboutEntity>>() {
                    @Override
                    public void onNext(Result<AboutEntity> result) {
                        // Shows the content field of the returned AboutEntity as the number.
                        tvDTel.setText(result.data.content);
                    }

                    // Errors are ignored, and the number stays empty.
                    @Override
                    public void onError(Throwable e) {
                    }
                }), 3);
    }
}
