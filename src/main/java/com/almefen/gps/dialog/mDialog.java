/*
 * Keeps one shared SweetAlert dialog in a static instance so any screen can show a progress or
 * error popup and later close it. showProgressDialog first dismisses whatever dialog the field
 * still holds before replacing it, and dissmissDialog closes the dialog most recently stored.
 */
package com.almefen.gps.dialog;

import android.content.Context;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.almefen.gps.activity.DRMainActivity;

public class mDialog {

    private static mDialog ourInstance = new mDialog();

    public SweetAlertDialog sweetAlertDialog;


    public static mDialog getInstance() {
        if (ourInstance == null) {
            ourInstance = new mDialog();
        }
        return ourInstance;

    }

    public void dissmissDialog() {
        if (sweetAlertDialog != null) {
            sweetAlertDialog.dismiss();
        }
    }


    public void showProgressDialog(Context mContext, String mgs, String msgTitle) {
        // Closes the dialog still held in the field before the reference is overwritten, so
        // earlier progress dialogs do not stay on screen unreferenced.
        dissmissDialog();


        sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
        // The "" + concatenation turns a null argument into the text "null" instead of passing
        // null to the dialog.
        sweetAlertDialog.setTitleText("" + msgTitle)
                .setContentText("" + mgs);
        sweetAlertDialog.show();
    }


    public void showErrorDialog(DRMainActivity activity, String msg) {
        sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText("Error").setContentText("" + msg);
        sweetAlertDialog.show();

    }
}
