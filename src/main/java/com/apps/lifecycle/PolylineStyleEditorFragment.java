/*
 * Edits stroke type, stroke width, stroke color and fill color for one ShpFileStyle row. fromShape
 * writes these values and the row id into the fragment arguments, onCreate copies the id into
 * shapeId, and checkValidAndSave loads that row again, applies the edited values and updates four
 * named columns. One store, obtained through the ApiImplContext, is cached and shared by all these
 * methods.
 */
package com.apps.lifecycle;

import android.os.Bundle;

import com.dranotix.android.gis.AbstractPolylineStyleEditorFragment;

import org.sqlite.database.SQLException;

public class PolylineStyleEditorFragment extends AbstractPolylineStyleEditorFragment
{
	/**
	 * Left at 0 when no ARG_SHAPE_ID argument exists, and a save then queries id 0.
	 */
	public long shapeId = 0;
	public EntityStore<ShpFileStyle> styleRepository;

	public static PolylineStyleEditorFragment fromShape(ShpFileStyle shape)
	{
		if(shape == null)
		{
			return null;
		}

		PolylineStyleEditorFragment ret = new PolylineStyleEditorFragment();
		Bundle args = new Bundle();
		// The fill color is packed and saved here too, alongside the three stroke values.
		AbstractPolylineStyleEditorFragment.arguments(args, shape.getStyleStrokeType(), shape.getStyleStrokeWidth(), shape.getStyleStrokeColor(), shape.getStyleFillColor());
		args.putLong("ARG_SHAPE_ID", shape.id);
		ret.setArguments(args);
		return ret;
	}

	/**
	 * Returns false without writing when validation fails, when the fragment is detached, when
	 * there is no context, or when shapeId has no row. A failed update is logged when debug
	 * is enabled, and this then returns false and keeps mHasModify.
	 */
	@Override
	public boolean checkValidAndSave()
	{
		if(!super.checkValidAndSave())
		{
			return false;
		}

		if(this.getActivity() == null)
		{
			return false;
		}

		if((apiImplContext()) ==null)
		{
			return false;
		}

		// Looked up again by id, since the style object given to fromShape is not kept.
		ShpFileStyle shape = repositoryShpFileStyle().get(shapeId);
		if(shape == null)
		{
			return false;
		}

		shape.setStyleStrokeType(Integer.valueOf(mStrokeType));
		shape.setStyleStrokeWidth(Integer.valueOf(mStrokeWidth));
		shape.setStyleStrokeColor(mStrokeColor);
		shape.setStyleFillColor(mFillColor);

		try
		{
			// Update receives just these four column names; the symbol columns loaded with the row
			// are left out.
			repositoryShpFileStyle().update(shape, "styleStrokeType", "styleStrokeWidth", "styleStrokeColor", "styleFillColor");
		}
		catch(SQLException e)
		{
			if((apiImplContext()).isDebugEnabled())
			{
				(apiImplContext()).debug(e);
			}
			return false;
		}

		this.mHasModify = false;
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		repositoryShpFileStyle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		if(args != null && args.containsKey("ARG_SHAPE_ID"))
		{
			this.shapeId = args.getLong("ARG_SHAPE_ID");
		}
	}

	/**
	 * Resolved on first call and cached for later calls; apiImplContext is used without checking,
	 * so it must return a context here.
	 */
	public EntityStore<ShpFileStyle> repositoryShpFileStyle()
	{
		if(this.styleRepository == null)
		{
			ApiImplContext context = apiImplContext();
			this.styleRepository = (context.getApi(StoreProvider.class)).getStore(context.getApi(DatabaseResolver.class).getBaseUri(), ShpFileStyle.class);
		}

		return this.styleRepository;
	}
}
