package com.eldatec.aars.gis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.PermissionHandler;
import com.guoxiaoxing.phoenix.core.PhoenixOption;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.io.File;
import java.util.List;

/**
 * Media handling of the report forms. hasPermission(path) removes the local file of a media item
 * the user deleted and tells whether that worked. requestPermissions opens the media picker
 * (permissionId 0: photos and videos, 1: a photo) and adds the paths of the picked files to the
 * given list; the form on screen is then re-attached, so its onActivityCreated imports them.
 */
public class PermissionHandlerImpl implements PermissionHandler {

    @Override
    public boolean hasPermission(String exp) {
        return exp != null && new File(exp).delete();
    }

    @Override
    public void requestPermissions(FragmentHost activity, Bundle bundle, List<String> permissions, int permissionId) {
        Activity host = activity.getActivity();
        if (!(host instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) host).getSupportFragmentManager();
        PickFragment pick = new PickFragment();
        pick.setArguments(bundle);
        pick.paths = permissions;
        pick.fileType = permissionId == 1 ? MimeType.ofImage() : MimeType.ofAll();
        pick.target = fm.findFragmentById(android.R.id.widget_frame);
        fm.beginTransaction().add(pick, PickFragment.class.getName()).commitAllowingStateLoss();
    }

    /** Headless fragment that runs the picker and hands the picked paths back to the form. */
    public static class PickFragment extends Fragment {
        static final int REQUEST_PICK = 0x5049;
        List<String> paths;
        int fileType;
        Fragment target;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (paths == null) {
                finish();
                return;
            }
            Phoenix.with().fileType(fileType).maxPickNumber(9).start(this, PhoenixOption.TYPE_PICK_MEDIA, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
                for (MediaEntity media : Phoenix.result(data)) {
                    paths.add(media.getFinalPath());
                }
            }
            finish();
        }

        private void finish() {
            FragmentManager fm = getFragmentManager();
            if (fm == null) {
                return;
            }
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction().remove(this);
            if (target != null && target.isAdded() && paths != null && !paths.isEmpty()) {
                ft.detach(target).attach(target);
            }
            ft.commitAllowingStateLoss();
        }
    }
}
