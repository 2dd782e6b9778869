/*
 * Base for items that keep an ApiImplContext and an optional AuthChecker, both set by
 * setApiImplContext. The string, asset and resource helpers all read through that context, so
 * setApiImplContext must run before any of them. The role-based checks grant access when no
 * AuthChecker is present, and otherwise only on a GRANTED result. loadFragment passes navigation
 * to the hosting activity when that activity is a FragmentHost.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class giving access to the ApiImplContext and its access decision voter.
 */
public abstract class AbstractApiFragment extends ObservableList<Observer> implements ApiImplContextSetter {
	public ApiImplContext mApiImplContext;
	/**
	 * While null, either because setApiImplContext has not run or because getApi returned null,
	 * both role-based isAuthorized overloads grant every request.
	 */
	public AuthChecker mAccessDecisionVoter;

    public String getString(int resId) {
        return mApiImplContext.getContext().getResources().getString(resId);
    }
    
    /**
     * @return the name of this item
     */
    public abstract String getName();


    /**
     * Decodes a bitmap from the assets. Failures are logged and null is returned.
     *
     * @param path asset path
     * @return Bitmap
     */
    public Bitmap decodeAsset(String path) {
        Bitmap bitmap = null;
        AssetManager assetMgr = mApiImplContext.getContext().getAssets();
        try (InputStream is = assetMgr.open(path)) {
            // decodeStream returns null for data it cannot decode, and that null is returned
            // without a log entry.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            mApiImplContext.logError("Button '" + getName() + "' decode asset bitmap failed from " + path, e);
        }
        
        return bitmap;
    }
    
    public Bitmap decodeResource(int resId) {
    	Resources res = mApiImplContext.getContext().getResources();
    	return BitmapFactory.decodeResource(res, resId);
    }
    
    public boolean isAuthorized() {
    	// This unconditional grant does not consult the AuthChecker, unlike the overloads below.
    	return true;
    }

	public boolean isAuthorized(String roleName, AuthChecker.HttpMethod method) {
		if(mAccessDecisionVoter == null)
			return true;
		return AuthChecker.AuthResult.GRANTED.equals(mAccessDecisionVoter.authorize(roleName, method));
	}

	public boolean isAuthorized(String resource, String roleName, AuthChecker.HttpMethod method) {
		if(mAccessDecisionVoter == null)
			return true;
		return AuthChecker.AuthResult.GRANTED.equals(mAccessDecisionVoter.authorize(resource, roleName, method));
	}

	@Override
	public void setApiImplContext(ApiImplContext context) {
		mApiImplContext = context;
		// The voter is looked up each time a context is set, so replacing the context also
		// replaces the voter.
		mAccessDecisionVoter = mApiImplContext.getApi(AuthChecker.class);
	}

	public static  void loadFragment(Fragment fragment, Fragment newFragment, boolean push) {
		Activity activity = fragment.getActivity();
		// Any other activity type turns the call into a silent no-op.
		if (activity instanceof FragmentHost) {
			((FragmentHost) activity).showFragment(newFragment, push);
		}
	}
}
