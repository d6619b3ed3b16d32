/*
 * Presents the pending updates of a channel: a count line, the total size, the list of item titles
 * and an optional checkbox that turns this prompt off. The channel travels through the arguments
 * as JSON so it survives recreation, and onCreateDialog parses it back before building any view.
 * Download and Cancel report to the listener, if one is set, and then dismiss. The checkbox writes
 * its state straight to SettingsPrefs.
 */
package com.dordavik.catalog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavik.catalog.R;
import com.dordavik.catalog.json.Channel;
import com.dordavik.catalog.settings.SettingsPrefs;
import com.google.gson.Gson;

public class UpdateDialog extends DialogFragment {

	/**
	 * Parsed copy of the argument, rebuilt on every onCreateDialog call.
	 */
	private Channel channel;
	private Listener listener;
	private boolean showSkip;
	
	/**
	 * Create dialogs only through this method: channel and showSkip travel in the arguments, which
	 * a recreated dialog gets back, and are read in onCreateDialog.
	 */
	public static UpdateDialog newInstance(Channel channel, boolean showSkip) {
		UpdateDialog dialog = new UpdateDialog();
		Bundle args = new Bundle();
		// A Bundle needs a storable value, so Gson flattens the channel to a JSON string, which
		// onCreateDialog decodes again.
		args.putString("channel", new Gson().toJson(channel));
		args.putBoolean("showSkip", showSkip);
		dialog.setArguments(args);
		return dialog;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		channel = new Gson().fromJson(getArguments().getString("channel"), Channel.class);
		showSkip = getArguments().getBoolean("showSkip");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.update));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_update, null);

        ((TextView) view.findViewById(R.id.count)).setText(getString(R.string.updates_count));
        ((TextView) view.findViewById(R.id.size)).setText(String.format(getString(R.string.updates_size), channel.getSizeString(getActivity())));
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, channel.getTitles()));
        CheckBox skip = (CheckBox) view.findViewById(R.id.skip);
        // GONE rather than INVISIBLE, so a hidden checkbox takes no space in the layout.
        skip.setVisibility(showSkip ? View.VISIBLE : View.GONE);
        // Checked means the prompt is off. The state is set before the listener is attached, so
        // showing the stored value neither fires a toast nor rewrites the preference.
        skip.setChecked(!SettingsPrefs.shouldShowDialog(getActivity()));
        skip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					Toast.makeText(getActivity(), getString(R.string.update_message), Toast.LENGTH_LONG).show();
				// Stores the inverse: ticking the box saves false for showing the dialog, and
				// unticking saves true.
				SettingsPrefs.setShowDialog(getActivity(), !isChecked);
			}
		});
        
        builder.setView(view);
        
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onCancel();
            	}
            	getDialog().dismiss();
            }
        });
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (listener != null) {
            		listener.onDownload();
            	}
            	// Dismiss comes after the callback, so the listener runs while the dialog is still
            	// attached.
            	getDialog().dismiss();
            }
        });
		
		return builder.create();
	}
	
	public interface Listener {
		void onDownload();
		void onCancel();
	}
	
}
