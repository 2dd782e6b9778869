/*
 * Edits the point symbol of one ShpFileStyle row. fromShape packs the row's symbol values and id
 * into fragment arguments, onCreate reads the id back into shapeId, and checkValidAndSave reloads
 * that row, copies the edited fields onto it and writes only the named columns. The style store is
 * fetched through the ApiImplContext and cached in styleRepository, and onActivityCreated fetches
 * it early.
 */
package com.apps.lifecycle;

import android.os.Bundle;

import com.dranotix.android.gis.AbstractPointStyleEditorFragment;

import org.sqlite.database.SQLException;

public class PointStyleEditorFragment extends AbstractPointStyleEditorFragment
{
	/**
	 * Stays 0 when the arguments carry no ARG_SHAPE_ID, and a save then looks up id 0.
	 */
	public long shapeId = 0;
	public EntityStore<ShpFileStyle> styleRepository;

	public static PointStyleEditorFragment fromShape(ShpFileStyle shape)
	{
		if(shape == null)
		{
			// A null style yields no fragment, so callers must handle a null return.
			return null;
		}

		PointStyleEditorFragment ret = new PointStyleEditorFragment();
		Bundle args = new Bundle();
		// The symbol values go through the parent's arguments helper; the id is added separately
		// under ARG_SHAPE_ID, which onCreate reads.
		AbstractPointStyleEditorFragment.arguments(args, shape.getSymbolFamily(), shape.getSymbolIcon(), shape.getSymbolSize(), shape.getSymbolColor());
		args.putLong("ARG_SHAPE_ID", shape.id);
		ret.setArguments(args);
		return ret;
	}

	/**
	 * Returns false without writing when validation fails, when the fragment is detached, when
	 * there is no context, or when shapeId has no row. A failed update is only logged when debug
	 * is enabled. It returns false and leaves mHasModify set.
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

		// Reloads by id, since the fragment keeps only the id from fromShape and not the style
		// object itself.
		ShpFileStyle shape = repositoryShpFileStyle().get(shapeId);
		if(shape == null)
		{
			return false;
		}

		shape.setSymbolFamily(mSymbolFamily);
		shape.setSymbolIcon(Integer.valueOf(mSymbolIcon));
		shape.setSymbolColor(mSymbolColor);
		shape.setSymbolSize(Integer.valueOf(mSymbolSize));
		// With no location picked, w 0.5 and h 1.0 are stored.
		if(mPointLocation == null)
		{
			shape.setLocationW(Float.valueOf(0.5F));
			shape.setLocationH(Float.valueOf(1.0F));
		}
		else
		{
			shape.setLocationW(Float.valueOf(mPointLocation.w));
			shape.setLocationH(Float.valueOf(mPointLocation.h));
		}

		// A null path leaves the loaded value in place, and the update then writes that value back
		// unchanged.
		if(mSymbolIconPath != null)
		{
			shape.setSymbolIconPath(mSymbolIconPath);
		}

		try
		{
			repositoryShpFileStyle().update(shape, "symbolFamily", "symbolIcon", "symbolColor", "symbolSize", "locationW", "locationH", "symbolIconPath");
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
	 * Created on the first call and cached; it uses apiImplContext directly, so a context must be
	 * available when it is first called.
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
