/*
 * Shows the media list one page at a time in a swipeable pager, with a numbered title, a back
 * button and, unless the data is read-only, a delete button. setData must run before the view is
 * created, because initViews reads startIndex and readOnly and the inner adapter reads items to
 * size and fill its pages. Each page is inflated on demand as either a zoomable image or a video
 * view, chosen by the item's remote path. Deleting removes the current page's item from the
 * caller's list. It then either rebuilds every page or, when the last item was removed, leaves the
 * screen.
 */
package com.dranotix.android.patrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.MediaUtils;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.FragmentHost;
import android.support.v4.view.PagerAdapter;
import com.dranotix.view.ShapeZoomImageView;

import java.util.List;

public class PhotoFragment extends BaseFragment implements FragmentHost.BackPressListener, ViewPager.OnPageChangeListener {
    public List<PatrolMedia> items;//数据
    public TextView titleView; //标题栏
    public ImageView leftButton, rightButton;
    public ViewPager viewPager;
    public PhotoPagerAdapter adapter;
    public int startIndex;//定位
    /**
     * Written by instantiateItem with the position of the page most recently built; deletion reads
     * the pager's current item instead.
     */
    public int index;//定位
    /**
     * Captured in onCreateView and used by the adapter to inflate pages and to create media
     * controllers.
     */
    public Context context;
    /**
     * When true, the delete button is hidden after initViews has made it visible.
     */
    public boolean readOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        // The context is stored before initViews runs, because the adapter set up there inflates
        // its pages with it.
        context = getContext();
        initViews(view);
        return view;
    }


    /**
     * Keeps the list reference as given, so deletions here also remove entries from the caller's
     * list.
     */
    public void setData(List<PatrolMedia> items, int startIndex, boolean readOnly) {
        this.startIndex = startIndex;
        this.items = items;
        this.readOnly = readOnly;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        leftButton = (ImageView) view.findViewById(R.id.head_left_btn);
        rightButton = (ImageView) view.findViewById(R.id.head_right_img);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        titleView = (TextView) view.findViewById(R.id.head_title);
        titleView.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.title_delete);

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // The starting page is selected before the change listener is attached, so the title for
        // startIndex is set directly below rather than by onPageSelected: startIndex 0 shows 第
        // 1张照片.
        viewPager.setCurrentItem(startIndex);
        viewPager.setOnPageChangeListener(this);
        titleView.setText("第 " + (startIndex + 1) + "张照片");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // This overrides the visibility set above when the data is read-only.
        if (readOnly) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void goBack() {
        // Uses the activity's back handling to leave the screen; deleteCurrent reuses it when the
        // list becomes empty.
        getActivity().onBackPressed();
    }

    private void confirmDelete() {

        // The dialog offers Sure, which deletes, and Cancel, which only dismisses it.
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.DeleteTips))
                .setMessage(getContext().getString(R.string.SureToDelete))
                .setPositiveButton(getContext().getString(R.string.Sure), this::onDeleteConfirmed)
                .setNegativeButton(getContext().getString(R.string.Cancel), (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteCurrent();
    }

    /**
     * 删除当前操作
     */
    private void deleteCurrent() {
        // The size is read before removal, so size 1 means the list is now empty and the screen
        // closes. Otherwise, for example when page 2 of 5 is removed, the adapter is told to
        // refresh and getItemPosition makes the pager rebuild every page from the shorter list.
        int size = items.size();
        int tmp = viewPager.getCurrentItem();
        // Removes by index from the shared list; the pager's current item is the page on screen.
        items.remove(tmp);
        if (size == 1) {
            goBack();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Titles count from one, so page index 2 shows 第 3张照片.
        titleView.setText("第 " + (position + 1) + "张照片");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getItems().size();//返回数组长度
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is the page test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //实例化
            index = position;


            // Inflated with no parent and added to the container below, which matches the removal
            // in destroyItem.
            View view = LayoutInflater.from(getHostContext()).inflate(R.layout.item_zoom, null);
            ShapeZoomImageView zoomImageView = (ShapeZoomImageView) view.findViewById(R.id.zoom_image_view);
            VideoView videoView = (VideoView) view.findViewById(R.id.video_view);
            PatrolMedia item = getItems().get(position);
            String remotePath = item.getRemotePath();
            // Three type strings count as images. A remote path that matches none of them and is
            // not the video string leaves both views at their layout defaults.
            if (remotePath.equals(getString(R.string.ResImage)) ||
                    remotePath.equals(getString(R.string.ResJPG)) ||
                    remotePath.equals(getString(R.string.ResPNG))) {
                Bitmap bitmap = MediaUtils.loadBitmap(item, false);

                // A failed load shows a warning drawable in place of the photo.
                if (bitmap == null) {
                    zoomImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.attendance_sign_warn));
                } else {
                    zoomImageView.setImageBitmap(bitmap);
                }
                zoomImageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }

            if (remotePath.equals(getString(R.string.ResVideo))) {
                // The video is only prepared with a new controller; playback waits for the
                // controller's controls.
                videoView.setVideoPath(item.getUrl().getFile());
                videoView.setMediaController(new MediaController(getHostContext()));
                videoView.requestFocus();
                zoomImageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            }
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //注销
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // "no position": pages are rebuilt after the data changes
            return -2;
        }
    }

    /**
     * Reads the current list, so getCount follows removals made by deleteCurrent.
     */
    private List<PatrolMedia> getItems() {
        return items;
    }

    private Context getHostContext() {
        return this.context;
    }
}
