package com.aldadex.general.exhibitorView.contactAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter over an exhibitor's contact strings, one row each.
 */
public class ExhibitorContactAdapter extends ArrayAdapter<String> {

	public ExhibitorContactAdapter(Context context, int resource, ArrayList<String> contactList) {
		super(context, resource, contactList);
	}
}
