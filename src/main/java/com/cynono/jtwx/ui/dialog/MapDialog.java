/*
 * Bottom dialog offering two map apps for one coordinate. Each choice closes the dialog and hands
 * the point to a new MapIntent, the first through openGaodeMap and the second through
 * toBaiduFromGaode. tv_d_ok only closes the dialog. Every initDialog call builds and shows a new
 * dialog.
 */
package com.cynono.jtwx.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gclibrary.dialog.DialogUtils;
import com.gclibrary.util.Tools;
import com.cynono.jtwx.R;
import com.cynono.jtwx.utils.MapIntent;

/**
 * "地图对话框"
 */
public class MapDialog {

    public void initDialog(final Context context, final double lat, final double lng) {
        View view = View.inflate(context, R.layout.dialog_map, null);

        LinearLayout llDGd = (LinearLayout) view.findViewById(R.id.ll_d_gd);
        LinearLayout llDBd = (LinearLayout) view.findViewById(R.id.ll_d_bd);
        TextView tvDOk = (TextView) view.findViewById(R.id.tv_d_ok);

        final Dialog dialog = DialogUtils.dialogBottom(context, view, true);
        Tools.showDialog(dialog);

        llDGd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
                MapIntent mapIntent = new MapIntent(context);
                // MapIntent takes longitude first, the reverse of initDialog's (lat, lng) order,
                // and the same order is used for both choices.
                mapIntent.openGaodeMap(lng, lat);
            }
        });

        llDBd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
                MapIntent mapIntent = new MapIntent(context);
                mapIntent.toBaiduFromGaode(lng, lat);
            }
        });

        tvDOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.dimssDialog(dialog);
            }
        });
    }
}
