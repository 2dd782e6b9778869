/*
 * Map button that toggles a layers panel inside the map fragment and drives a region drawing tool
 * from it. The first click inflates the panel into the fragment's root view and wires its buttons;
 * later clicks switch the panel between visible and gone. The panel's region buttons add points
 * with a BaseDrawTool that is created lazily and kept in regionManager. They can also undo or
 * clear those points, or open a name dialog whose confirm saves the drawn feature. The dialog
 * field holds the dialog opened last and is shared by the dismiss and confirm handlers.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranotix.android.patrol.NewMapLayerManagerSetupFragment;
import com.dranotix.android.patrol.R;
import com.dranotix.view.SlipButton;

@ApiProvider(api = InfoWindow.class, name = "MapLayerManagerMapViewButton")
public class MapLayerManagerMapViewButton extends ViewEventAdapter {

    /**
     * Created on the first add-region click and reused afterwards; delete, cancel and confirm
     * leave it alone while it is still null.
     */
    public BaseDrawTool regionManager;

    @Override
    public String getLabel() {
        return getString(R.string.map_layers_manager);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.map_layers_manager);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_layers_manager_tips);
    }

    @Override
    public String getName() {
        return "MapLayerManagerMapViewButton";
    }

    @Override
    public void onViewClick(MapContainer mapContainer, View view) {
        // The two early returns below ignore the click when the fragment has no view or no
        // activity.
        final Fragment fragment = mapContainer.getFragment();

        View fragmentRootView = fragment.getView();
        if (fragmentRootView == null) {
            return;
        }

        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        final OverlayGroup2 overlayGroup = mApiImplContext.getApi(OverlayGroup2.class);
        View layersManager = fragmentRootView.findViewById(R.id.map_layers_manager);

        // When no panel exists yet, this is the first click: the panel is built here, shows by
        // being added, and is not toggled on this click.
        if (layersManager == null) {
            // If the root is not a ViewGroup, the panel cannot be added and the click does
            // nothing.
            if (fragmentRootView instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) fragmentRootView;
                // With attachToRoot set to true, inflate returns the root view itself, so the
                // lookups below search the whole fragment view, not only the new panel.
                View managerRoot = activity.getLayoutInflater().inflate(R.layout.map_layers_manager, rootViewGroup, true);

                View cachedButton = managerRoot.findViewById(R.id.map_layers_manager_cached_button);
                if (cachedButton instanceof SlipButton) {
                    final SlipButton button = (SlipButton) cachedButton;
                    button.setEnabled(true);
                    // The switch starts checked exactly when the overlay group is empty, and the
                    // same rule is applied again each time the panel is shown again.
                    button.setCheck(overlayGroup.isEmpty());
                    button.setOnCheckedChangeListener(new SlipButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(boolean isChecked) {
                            overlayGroup.setEnabled(isChecked);
                            overlayGroup.addOverlay(null);
                        }
                    });
                }

                View setupButton = managerRoot.findViewById(R.id.map_layers_manager_setup);
                if (setupButton != null) {
                    setupButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AbstractApiFragment.loadFragment(fragment, new NewMapLayerManagerSetupFragment(), true);
                        }
                    });
                }

                View closeBtn = managerRoot.findViewById(R.id.map_layers_manager_close);
                if (closeBtn != null) {
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks the panel up by id when clicked and hides it; a later toolbar
                            // click shows it again through the else branch below.
                            fragment.getView().findViewById(R.id.map_layers_manager).setVisibility(View.GONE);
                        }
                    });
                }

                View patrolRegionAdd = managerRoot.findViewById(R.id.patrol_region_add);
                if (patrolRegionAdd != null) {
                    patrolRegionAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddRegionClick(mapContainer, v);
                        }
                    });
                }

                View patrolRegionDel = managerRoot.findViewById(R.id.patrol_region_del);
                if (patrolRegionDel != null) {
                    patrolRegionDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeleteRegionClick(mapContainer, v);
                        }
                    });
                }

                View patrolRegionOk = managerRoot.findViewById(R.id.patrol_region_ok);
                if (patrolRegionOk != null) {
                    patrolRegionOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOkRegionClick(mapContainer, v);
                        }
                    });
                }

                View patrolRegionCancel = managerRoot.findViewById(R.id.patrol_region_cancel);
                if (patrolRegionCancel != null) {
                    patrolRegionCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelRegionClick(mapContainer, v);
                        }
                    });
                }
            }
        } else {
            // Any state other than VISIBLE, whether invisible or gone, counts as hidden and makes
            // the panel show again.
            if (layersManager.getVisibility() != View.VISIBLE)  {
                layersManager.setVisibility(View.VISIBLE);

                SlipButton slipButton = layersManager.findViewById(R.id.map_layers_manager_cached_button);
                slipButton.setCheck(overlayGroup.isEmpty());
            } else {
                layersManager.setVisibility(View.GONE);
            }
        }
    }

    private void onAddRegionClick(final MapContainer mapContainer, View view) {
        showRegionManager(mapContainer);
    }

    private void onDeleteRegionClick(final MapContainer mapContainer, View view) {
        hideRegionsView(mapContainer);
    }

    private void onOkRegionClick(MapContainer mapContainer, View view) {
        showCreateRegionDialog(mapContainer);
    }

    private void onCancelRegionClick(MapContainer mapContainer, View view) {
        hideRegionManager(mapContainer);
    }

    /**
     * Builds the drawing tool against the map container's delegate on first use, then asks it to
     * add the current point; repeated clicks keep adding to the same tool.
     */
    private void showRegionManager(final MapContainer mapContainer) {
        if (regionManager == null) {
            regionManager = new BaseDrawTool(mApiImplContext, mapContainer.getDelegate());
        }

        regionManager.addCurrentPoint(mapContainer.getFragment().getActivity());
    }

    /**
     * Cancel clears the whole drawing, while the delete button only undoes the last point; both do
     * nothing before the first add.
     */
    private void hideRegionManager(final MapContainer mapContainer) {
        if (null != regionManager) {
            regionManager.clearDrawing(mapContainer.getFragment().getActivity());
        }
    }

    private void hideRegionsView(final MapContainer mapContainer) {
        if (null != regionManager) {
            regionManager.undoLastPoint(mapContainer.getFragment().getActivity());
        }
    }

    public Dialog dialog;

    /**
     * Closes and forgets any earlier dialog first, so only one name dialog is tracked. It then
     * posts the build to the fragment view's message queue, so the dialog is built on a later pass
     * of the UI thread.
     */
    private void showCreateRegionDialog(final MapContainer mapContainer) {
        if (dialog!=null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        mapContainer.getFragment().getView().post(
                () -> showRegionNameDialog(mapContainer, "请设置该区域的名称", "区域名称")
        );
    }

    /**
     * The title argument goes into the layout's text view and the message argument becomes the
     * builder's title. Cancel only dismisses the dialog; confirm hands the input field to
     * confirmRegionName.
     */
    private void showRegionNameDialog(final MapContainer mapContainer, String title, final String message){
        View inflaterView = LayoutInflater.from(mapContainer.getFragment().getContext()).inflate(R.layout.dialog_create_new_patrol_region, (ViewGroup) mapContainer.getFragment().getView(), false);
        EditText editView = inflaterView.findViewById(R.id.edit_view_input);

        TextView textView = inflaterView.findViewById(R.id.text_view_show);
        textView.setText(title);

        Button cancel = inflaterView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(this::dismissDialog);

        Button confirm = inflaterView.findViewById(R.id.ok_button);
        confirm.setOnClickListener(v -> confirmRegionName(editView, mapContainer, v));

        DialogBuilder.Builder builder = new DialogBuilder.Builder(mapContainer.getFragment().getContext());
        builder.title = message;
        builder.view =inflaterView;
        // Stored in the field so that dismissDialog and confirmRegionName close this instance.
        dialog = builder.create();
        dialog.show();

        // 设置大小
        BaseActivity baseActivity = (BaseActivity)mapContainer.getFragment().getActivity();
        Display display = baseActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sizes the window against the display: on a 1080 by 1920 display the dialog becomes 918
        // wide and 960 high, and the int casts drop any fraction.
        lp.width = (int) (display.getWidth() * 0.85); //宽高可设置具体大小
        lp.height = (int) (display.getHeight() * 0.5);
        dialog.getWindow().setAttributes(lp);
    }

    private void dismissDialog(View view) {
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Saves whatever text was typed, an empty string included, as the feature name. If no add
     * click ever created the tool, the name is dropped; the dialog is dismissed in either case.
     */
    private void confirmRegionName(EditText editView, final MapContainer mapContainer, View view) {
       String regionName = editView.getText().toString();
       if (regionManager!=null){
           regionManager.saveFeature(mapContainer.getFragment().getActivity(), regionName);
       }
       if (dialog!=null){
           dialog.dismiss();
       }
    }

}
