/*
 * Dialog click handler that assigns the chosen InfoWindow to the row and column held by a
 * ButtonChoiceAdapter. When the item is not authorized, it shows a toast naming the item instead.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dranotix.android.app.R;

public class ItemClickListener implements DialogInterface.OnClickListener {
	public AbstractMapFragment.ButtonChoiceAdapter mHolder;

	public ItemClickListener(AbstractMapFragment.ButtonChoiceAdapter holder) {
		mHolder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		InfoWindow item = mHolder.items.get(which);
		// which indexes mHolder.items; an empty slot just closes the dialog.
		if (item != null) {
			if (!item.isAuthorized()) {
				Context context = mHolder.fragment.apiImplContext().getContext();
				String text = String.format(mHolder.fragment.getString(R.string.app_map_fragment_map_view_button_disabled), item.getLabel());
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			} else {
				// The owner is optional, and the button class is saved even when there is no
				// owner.
				if(mHolder.owner != null)
					mHolder.owner.setItem(item, mHolder.row, mHolder.column);
				mHolder.fragment.saveButtonClass(mHolder.row, mHolder.column, item.getClass());
			}
		}
		// This runs on every outcome, including a refused or empty choice.
		dialog.dismiss();
	}

}
