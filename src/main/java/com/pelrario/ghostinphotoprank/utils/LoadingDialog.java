package com.pelrario.ghostinphotoprank.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pelrario.ghostinphotoprank.R;

/**
 * A non-cancellable "loading" dialog that shows as soon as it is made; close it with dismiss().
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.msg_loading));
        setCancelable(false);
        show();
    }
}
