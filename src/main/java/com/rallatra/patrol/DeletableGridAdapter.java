/*
 * Shows patrol media as grid thumbnails, each with a delete mark. loadView inflates grid_item only
 * when no view is passed in for reuse. updateView binds the thumbnail and wires the mark, and
 * updateIncreaseView shows a fixed drawable in the image. Tapping a mark opens a confirmation
 * dialog; confirming sets the item's deleted flag and calls notifyDataSetChanged, leaving the item
 * in the underlying data.
 */
package com.rallatra.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranotix.android.patrol.R;

import java.util.Iterator;
import java.util.List;

public class DeletableGridAdapter extends MediaThumbnailLoader
{
	/**
	 * 点击删除后的点击事件,这里给出的事件就是删除自己
	 */
	private void onDeleteConfirmed(PatrolMedia patrolMedia, DialogInterface dialog, int which)
	{
		// The item is flagged, not removed; notifyDataSetChanged makes the grid redraw with the
		// new flag.
		patrolMedia.deleted = true;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 点击删除标记后弹出确认删除对话框
	 */
	private void showDeleteDialog(PatrolMedia patrolMedia, View v)
	{
		Context context = v.getContext();
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.DeleteTips))
		.setMessage(context.getString(R.string.SureToDelete))
		.setPositiveButton(context.getString(R.string.Sure), (DialogInterface.OnClickListener) (dialog, which) -> DeletableGridAdapter.this.onDeleteConfirmed(patrolMedia, dialog, which))
		.setNegativeButton(context.getString(R.string.Cancel), (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss()).create().show();
	}
	
	@Override
	public View updateView(PatrolMedia patrolMedia, View view)
	{
		// A null item returns the view unbound, with no thumbnail or delete listener set.
		if (patrolMedia == null)
		{
			return view;
		}
		
		ImageView imageView = view.findViewById(R.id.img);
		bindThumbnail(imageView, patrolMedia);
		
		View delMark = view.findViewById(R.id.delete_markView);
		// Visibility and listener are set on every bind because a view handed back through
		// loadView may have shown another item.
		delMark.setVisibility(View.VISIBLE);
		delMark.setOnClickListener(v -> DeletableGridAdapter.this.showDeleteDialog(patrolMedia, v));
		return view;
	}
	
	@Override
	public View loadView(int i, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
		}
		
		return view;
	}
	
	@Override
	public View updateIncreaseView(View view)
	{
		ImageView imageView = view.findViewById(R.id.img);
		imageView.setImageResource(R.drawable.patrol_alarm_menu);
		return view;
	}
	
	public DeletableGridAdapter(Iterator<PatrolMedia> data, List<PatrolMedia> selectFiles)
	{
		super(data, selectFiles);
	}
}
