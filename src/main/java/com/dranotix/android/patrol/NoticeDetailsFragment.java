/*
 * Shows one SystemNotice in detail: title, publisher, formatted time, organization, the HTML
 * summary in a WebView and, when the notice has a point, its longitude and latitude. setNotice
 * must be called before onActivityCreated, which reads the notice directly. On the first view of a
 * new notice, it clears the new flag and inserts a SecurityUserNotice linking notice and user. It
 * then queues a POST sync record for that entry and saves the flag on the notice. The chat button
 * passes the notice's signature and signatory to an ActivityEventSink.
 */
package com.dranotix.android.patrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallatra.patrol.SystemNotice;
import com.rallatra.patrol.SecurityUserNotice;
import com.apps.lifecycle.ActivityEventSink;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.view.AppTitleBar;

import org.sqlite.database.SQLException;

/**
 * 通知详情,公告通知详情
 */
public class NoticeDetailsFragment extends BaseFragment
{
    public ValueFormatter formatter;

    public ImageView chatButton;
    public AuthRequestInfo currentUser;

    /**
     * Only picks the navigation button's image; nothing in this class sets it to true.
     */
    public boolean navigating = false;
    public SystemNotice notice;
    public EntityStore<SystemNotice> noticeRepository;
    public SyncRecordStore syncHelper;
    public WebView webView;

    //是否显示调度标题
    public boolean dispatchTitle = false;

    /**
     * Does nothing when no ActivityEventSink is registered.
     */
    private void startChat(View v)
    {
        ActivityEventSink sink = apiImplContext().getApi(ActivityEventSink.class);
        if (sink != null)
        {
            sink.onActivityEvent(getActivity(), true, notice.signature, notice.signatory);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ApiImplContext context = apiImplContext();
        formatter = context.getApi(ValueFormatter.class);
        // Supplies the user id written into the read record below.
        currentUser = context.getApi(AuthManager.class).getRequest();

        noticeRepository =
            BaseFragment.repository(context, SystemNotice.class);

        EntityStore<SecurityUserNotice> syncRepository =
            BaseFragment.repository(context, SecurityUserNotice.class);
        syncHelper = BaseFragment.entitySync(context);

        // updateview returns early if getView is null here; onResume calls it again, so the fields
        // are still filled.
        updateview();
        // Mark the notice as not new
        if (notice.isNew())
        {
            notice.setNew(false);
            SecurityUserNotice syncTask = syncRepository.newEntity();
            syncTask.initializeWithDefaults(context);
            syncTask.setNoticeId(notice.syncId);
            syncTask.setUserId(currentUser.getUserId());
            try
            {
                // The local id from insert is passed to the sync store, and the returned sync task
                // id is saved back on the same record, so these three steps must stay in this
                // order.
                syncTask.id = syncRepository.insert(syncTask);
                syncTask.syncTaskId = syncHelper.insert(
                    getString(R.string.sync_tag_security_user_notice), null,
                    null, HttpClient.HttpMethod2.POST, "securityUserNotices",
                    syncTask.id.longValue());
                syncRepository.update(syncTask, "syncTaskId");
            }
            catch (SQLException e)
            {
                // A database failure is only logged in debug mode; the notice's flag is still
                // saved below.
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(e);
            }
            try
            {
                // Saves only the isnew column, and runs even if the read record failed to insert.
                noticeRepository.update(notice, "isnew");
            }
            catch (SQLException e)
            {
                if (apiImplContext().isDebugEnabled())
                    apiImplContext().debug(e);
            }
        }
    }

    @Override
    public boolean apply()
    {
        return true;
    }

    @Override
    public boolean cancel()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_noticedetails,
            container, false);
        webView = (WebView) view.findViewById(R.id.web);

        chatButton = (ImageView) view.findViewById(R.id.ic_chat);
        chatButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startChat(view);
            }
        });
        return view;
    }

    // 更新显示
    public void updateview()
    {
        final View root = getView();
        if (root == null)
            return;

        AppTitleBar bar = (AppTitleBar) root.findViewById(R.id.title_bar);
        // setDispatchTitle must be called before the view updates for the schedule-detail title to
        // appear.
        if (dispatchTitle)
            bar.setTitle(getString(R.string.main_menu_schedule_detail));

        View title = root.findViewById(R.id.noticedetails_Title);
        if (title instanceof TextView)
        {
            TextView tit = (TextView) title;
            String text = notice.getMessage();
            if (text != null)
            {
                tit.setText(text);
            }
            else
            {
                tit.setText("");
            }
        }

        View facil = root.findViewById(R.id.noticedetails_man);
        if (facil instanceof TextView)
        {
            TextView facility = (TextView) facil;
            String text = notice.signatory;
            if (text != null)
            {
                facility.setText(getString(R.string.constants_publish_man) + text);
            }
            else
            {
                facility.setText("");
            }
        }
        // Occured Time
        View Time = root.findViewById(R.id.noticedetails_Time);
        if (Time instanceof TextView)
        {
            TextView time = (TextView) Time;
            String text = null;
            // A missing timestamp leaves only the publish-time prefix.
            if (notice.timestamp != null)
            {
                text = formatter.formatDate(notice.timestamp);
            }
            else
            {
                text = "";
            }

            time.setText(getString(R.string.constants_publish_time) + text);
        }
        // Organization
        View guard = root.findViewById(R.id.noticedetails_Organitzation);
        if (guard instanceof TextView)
        {
            TextView organitzation = (TextView) guard;
            String text = notice.organization;
            if (text != null)
            {
                organitzation.setText(text);
            }
            else
            {
                organitzation.setText("");
            }
        }

        // Rendered as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, notice.getSummary(), "text/html", "utf-8", null);

        //判定点位
        Point latlng = notice.theGeom;
        // Without a point, the coordinate block and navigation button stay as laid out.
        if (latlng == null)
            return;

        //经纬度
        View loLa = root.findViewById(R.id.lat_lon);
        if (loLa instanceof LinearLayout)
        {
            loLa.setVisibility(View.VISIBLE);
        }

        double lon = latlng.getX();
        double lat = latlng.getY();

        // Longitude
        View lon_text = root.findViewById(R.id.Noticelon);
        if (lon_text instanceof TextView)
        {
            TextView longitude = (TextView) lon_text;
            longitude.setText(formatter.formatLongitude(lon));
        }

        // Latitude
        View lat_text = root.findViewById(R.id.Noticelat);
        if (lat_text instanceof TextView)
        {
            TextView latitude = (TextView) lat_text;
            latitude.setText(formatter.formatLatitude(lat));
        }

        //移除导航功能
        View nav = root.findViewById(R.id.navigation_btn);
        // The navigation button is hidden before it is configured, and its click handler is empty.
        nav.setVisibility(View.GONE);
        if (nav instanceof Button)
        {
            Button navbtn = (Button) nav;
            navbtn.setBackgroundResource(navigating ? R.drawable.map_area_stop : R.drawable.map_area_start);
            navbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateview();
    }

    public void setDispatchTitle()
    {
        dispatchTitle = true;
    }

    public void setNotice(SystemNotice notice)
    {
        this.notice = notice;
    }

    @Override
    public boolean stash()
    {
        return true;
    }
}
