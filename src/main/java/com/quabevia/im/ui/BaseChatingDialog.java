/*
 * Base dialog that applies the Dialog_Chating_item style. It can hold an OnChatingDialogListener,
 * which subclasses call with themselves and a result object. The one-argument constructor leaves
 * that listener null, so subclasses check it before calling.
 */
package com.quabevia.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalderix.mobile.R;

public class BaseChatingDialog extends Dialog {

    protected OnChatingDialogListener mListener;

    public BaseChatingDialog(Context context) {
        super(context, R.style.Dialog_Chating_item);
    }

    public BaseChatingDialog(Context context, OnChatingDialogListener listener) {
        super(context, R.style.Dialog_Chating_item);
        mListener = listener;
    }

    public interface OnChatingDialogListener {
        public void onListener(DialogInterface dialog, Object data);
    }
}
