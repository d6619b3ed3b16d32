/*
 * Shows a confirm-or-cancel alert built from the "message" argument and an optional "title"
 * argument. OK and Cancel each report to the listener, when one is set, before dismissing. The
 * listener is kept only in a field, so it is gone after the fragment is recreated until
 * setListener is called again.
 */
package com.dordavik.catalog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class InfoDialog extends DialogFragment {

    private Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getString("message"));
        // With no "title" argument the alert is built without a title line.
        if (getArguments().getString("title") != null) {
        	builder.setTitle(getArguments().getString("title"));
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onCancel();
            	}
            	// Dismiss runs whether or not a listener is set.
            	getDialog().dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onConfirm();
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
        void onConfirm();
        void onCancel();
    }
}
