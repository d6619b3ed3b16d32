/*
 * Shows an error alert whose text comes from the "message" argument, under a fixed error title.
 * Cancel finishes the hosting activity, while Retry calls the listener, if one is set, and then
 * dismisses. The listener is held only in a field, so a recreated dialog has none until
 * setListener is called again; until then Retry just closes it.
 */
package com.dordavik.catalog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dordavik.catalog.R;

public class ErrorDialog extends DialogFragment {

    private Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));
        builder.setTitle(getString(R.string.error));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the whole screen behind the dialog, not just the dialog.
                getActivity().finish();
            }
        });
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onRetry();
                }
                getDialog().dismiss();
            }
        });
        return builder.create();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onRetry();
    }
}
