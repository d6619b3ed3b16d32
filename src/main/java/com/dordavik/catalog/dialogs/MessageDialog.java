/*
 * Rebuilds the alert from the fragment's arguments each time onCreateDialog runs, so the message
 * survives recreation when it was supplied through setArguments.
 */
package com.dordavik.catalog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * One-button alert whose message comes from the "message" argument. OK only dismisses.
 */
public class MessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getArguments() is null when no bundle was set, and this line would then throw.
        builder.setMessage(getArguments().getString("message"));
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
