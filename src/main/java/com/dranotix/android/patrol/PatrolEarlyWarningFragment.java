/*
 * Lists stored patrol early warnings newest first and lets the user delete several at once.
 * initData loads them into the warnings list, stops the alarm and cancels notification 1;
 * bindViews hands that same list to the adapter, so onCreateView must set context and run initData
 * before bindViews. A long press enters selection mode and shows the bottom bar and select-all
 * button; onClick toggles select-all and opens the delete confirmation. Confirming deletes the
 * chosen items and resets the UI, and back leaves selection mode without leaving the screen.
 */
package com.dranotix.android.patrol;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.rallatra.patrol.AlarmPlayer;
import com.rallatra.patrol.PatrolEarlyWarning;
import com.rallatra.patrol.EarlyWarningListAdapter;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValueFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PatrolEarlyWarningFragment extends com.apps.lifecycle.BaseFragment implements View.OnClickListener {

    /**
     * 数据仓库 - 管理预警数据
     */
    public EntityStore<PatrolEarlyWarning> warningRepository;

    /**
     * 预警列表数据源
     */
    public List<PatrolEarlyWarning> warnings;

    /**
     * 预警列表适配器
     */
    public EarlyWarningListAdapter adapter;

    /**
     * 预警列表视图
     */
    public RecyclerView warningList;

    /**
     * 全选按钮
     */
    public Button selectAllButton;

    /**
     * 底部操作栏
     */
    public RelativeLayout bottomBar;

    /**
     * 删除按钮
     */
    public Button deleteButton;

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 是否处于选择模式
     */
    public boolean selectMode = false;

    /**
     * 删除选中的预警项
     * <p>
     * 倒序遍历避免索引问题
     */
    private void deleteSelected() {
        // Indexes total-1-i count down: for [A, B, C], i = 0, 1, 2 visit C, B, A, so removing
        // index 2 never shifts the indices 1 and 0 still to be visited.
        int total = warnings.size();
        for (int i = 0; i < total; i++) {
            // 倒序遍历避免索引问题
            PatrolEarlyWarning ewarn = warnings.get(total - 1 - i);
            // Each warning whose isActive() returns true is removed from the repository, marked
            // deleted, and dropped from the list the adapter shows.
            if (ewarn.isActive()) {
                warningRepository.removeById(ewarn.id);
                warningRepository.markDeleted(ewarn.id);
                warnings.remove(total - 1 - i);
            }
        }
        // 刷新列表
        adapter.notifyDataSetChanged();
    }

    /**
     * 确认删除操作
     * <p>
     * 显示确认对话框，包含：
     * 1. 确认按钮 - 执行删除操作
     * 2. 取消按钮 - 取消删除操作
     */
    private void confirmDelete() {
        // 删除确认对话框
        final DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(android.R.string.ok);
        // The OK handler does the deletion and also resets selection mode and the buttons.
        builder.positiveListener = this::onDeleteConfirmed;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialogInterface, i) -> dialogInterface.dismiss();
        builder.create().show();
    }

    /**
     * 处理删除确认操作
     * <p>
     * 执行删除操作并重置状态：
     * 1. 禁用选择模式
     * 2. 执行删除操作
     * 3. 重置UI状态
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        // 关闭适配器选择模式并删除选中数据
        adapter.setSelectionMode(false);
        deleteSelected();

        // 重置选择模式
        selectMode = false;

        // 隐藏底部操作栏
        bottomBar.setVisibility(View.GONE);

        // 重置全选按钮
        selectAllButton.setVisibility(View.INVISIBLE);
        // Restores the label that onClick compares against to choose between select all and clear.
        selectAllButton.setText(R.string.patrol_action_select_all);

        // 关闭对话框
        dialogInterface.dismiss();
    }

    /**
     * 绑定并初始化界面元素
     * <p>
     * 主要功能：
     * 1. 初始化全选按钮
     * 2. 初始化底部操作栏
     * 3. 初始化删除按钮
     * 4. 初始化预警列表
     * 5. 设置列表项点击事件
     */
    private void bindViews(View v) {
        // 初始化全选按钮
        selectAllButton = v.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this::onClick); // 全选按钮事件处理

        // 初始化底部操作栏
        bottomBar = v.findViewById(R.id.bottom);

        // 初始化删除按钮
        deleteButton = v.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this::onClick); // 删除按钮事件处理

        // 创建适配器并绑定数据
        adapter = new EarlyWarningListAdapter(warnings, context);

        // 初始化RecyclerView
        warningList = v.findViewById(R.id.warn_List);
        warningList.setLayoutManager(new LinearLayoutManager(context));
        warningList.setAdapter(adapter);

        // 设置列表项点击与长按事件
        adapter.setListener(new EarlyWarningListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // 选择模式下，点击切换选中状态
                if (selectMode) {
                    // Outside selection mode a tap does nothing.
                    adapter.toggleItem(position);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // 长按进入选择模式
                adapter.setItemSelected(true, position);
                // Only a long press sets selectMode; onClick's select-all branch and onBackPressed
                // both depend on it.
                selectMode = true;
                // 显示底部操作栏
                bottomBar.setVisibility(View.VISIBLE);
                // 显示全选按钮
                selectAllButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化数据
     * <p>
     * 主要功能：
     * 1. 获取API上下文
     * 2. 初始化格式化工具和认证管理器
     * 3. 获取请求信息
     * 4. 初始化同步记录
     * 5. 初始化数据仓库
     * 6. 创建预警列表集合
     * 7. 加载预警数据
     * 8. 停止报警和清除通知
     */
    private void initData() {
        AuthManager authManager = null;
        // 获取API上下文
        final ApiImplContext apiContext = apiImplContext();

        //数值格式化
        final ValueFormatter valueFormatter = apiContext.getApi(ValueFormatter.class);

        // 获取认证管理器
        authManager = apiContext.getApi(AuthManager.class);

        // 获取请求信息
        AuthRequestInfo info = authManager.getRequest();

        // 获取同步记录
        SyncRecordStore entitySync = BaseFragment.entitySync(apiContext);

        // 初始化数据仓库
        warningRepository = BaseFragment.repository(apiContext, PatrolEarlyWarning.class);
        // 创建预警列表集合
        warnings = new ArrayList<>();
        // 加载预警数据
        loadWarnings();

        // 停止报警
        AlarmPlayer.stopAlarm(apiContext.getContext());

        // 清除通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 and context must already be set by onCreateView.
        notificationManager.cancel(1);


    }

    /**
     * 加载预警数据
     * <p>
     * 主要功能：
     * 1. 清空预警列表
     * 2. 从仓库中获取预警数据
     * 3. 按时间降序排列
     * 4. 将数据添加到列表中
     */
    private void loadWarnings() {
        // 清空预警列表
        warnings.clear();

        // 从仓库中获取预警数据
        Iterator<? extends PatrolEarlyWarning> warnings_ = warningRepository.get(
                apiImplContext()
                        .getService(Query.class)
                        //按照时间降序
                        .orderBy("timestamp", Query.Order.Direction.DESC)
        );

        // 将数据添加到列表中
        while (warnings_.hasNext()) {
            warnings.add(warnings_.next());
        }
    }

    /**
     * 处理返回按钮事件
     * <p>
     * 主要功能：
     * 1. 检查当前是否处于选择模式
     * 2. 如果处于选择模式，退出选择模式
     * 3. 重置全选按钮状态
     * 4. 隐藏底部操作栏
     */
    @Override
    public boolean onBackPressed() {
        // Returns true to consume back while selecting, so the first press only leaves selection
        // mode and the next one is left to the host.
        if (selectMode) {
            // 关闭选择模式
            adapter.setItemSelected(false, -1);

            // 退出选择模式
            selectMode = false;

            // 隐藏底部操作栏
            bottomBar.setVisibility(View.GONE);

            // 重置全选按钮
            selectAllButton.setText("全选");
            selectAllButton.setVisibility(View.INVISIBLE);
            // 处理返回按钮事件
            return true;
        }
        return false;
    }

    /**
     * 处理视图点击事件
     * <p>
     * 主要功能：
     * 1. 处理全选按钮点击事件
     * 2. 处理删除按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // 全选/全不选
        if (v.getId() == R.id.btn_select_all) {
            // 如果处于选择模式
            if (selectMode) {
                // 如果是全选
                if (selectAllButton.getText().equals("全选")) {
                    // The button label doubles as the state: its text decides between selecting
                    // all and clearing, and each branch switches it to the other label.
                    adapter.selectAll();
                    //全不选
                    selectAllButton.setText("全不选");
                    // 如果是全不选
                } else {
                    adapter.clearSelection();
                    //全选
                    selectAllButton.setText("全选");
                }
            }
        }
        // 删除
        if (v.getId() == R.id.btn_delete) {
            confirmDelete();
        }
    }

    /**
     * 创建Fragment视图
     * <p>
     * 主要功能：
     * 1. 初始化视图布局
     * 2. 设置上下文环境
     * 3. 初始化数据
     * 4. 绑定界面元素
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // 初始化视图布局
        final View v = inflater.inflate(R.layout.fg_warns, container, false);

        // 获取上下文
        context = this.getContext();

        // 初始化数据
        initData();

        // 绑定界面元素
        bindViews(v);

        // 返回创建好的视图
        return v;
    }
}
