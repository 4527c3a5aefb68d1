package com.obdetro.maintainpadcontractor.utils;

import android.content.Context;

/**
 * The app's name for the SweetAlert library dialog.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }
}
