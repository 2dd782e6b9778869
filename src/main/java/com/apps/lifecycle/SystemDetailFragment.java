/*
 * Shows the text description of one spatial reference system, passed in the fragment arguments
 * under the key SRSDF_TEXT.
 */
package com.apps.lifecycle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.android.gnss.R;

/**
 * 单个空间参考系统属性查看的页面
 *
 */
public class SystemDetailFragment extends BaseFragment {

    public SystemDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_system_detail, container, false);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("SRSDF_TEXT")) {
                String detailText = args.getString("SRSDF_TEXT");
                TextView systemDetail = (TextView) ret.findViewById(R.id.system_detail);
                if (! TextUtils.isEmpty(detailText)) {
                    // Sets the text through a runnable posted to the view rather than directly. A
                    // missing or empty value leaves the layout's own text in place.
                    ret.post(new TextSetRunnable(systemDetail, detailText));
                }
            }
        }
        return ret;
    }

}
