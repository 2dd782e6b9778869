package com.apps.lifecycle;

import android.app.Activity;
import org.locationtech.jts.geom.Coordinate;

/**
 * Each call takes an Activity so implementations can show dialogs. The controller drops its
 * instance after confirmCollect or cancelCollect returns true.
 */
public interface CollectionMode {
    /**
     * 显示标绘配置参数对话框, 用户联结事件
     * @param activity 当前工作的Activity引用, 方便ShowDialog操作
     * @return 操作是否成功
     */
    boolean showParams(Activity activity);

    /**
     * 标绘当前点参数
     * @param activity 当前工作的Activity引用, 方便ShowDialog操作
     * @return 操作是否成功
     */
    boolean save(Activity activity);

    /**
     * 标记完成当前点, 初始化标绘组件
     * @param activity 当前工作的Activity引用, 方便ShowDialog操作
     * @return 操作是否成功
     */
    boolean confirmCollect(Activity activity);

    /**
     * 取消当前新点标绘操作
     * @param activity 当前工作的Activity引用, 方便ShowDialog操作
     * @return 操作是否成功
     */
    boolean cancelCollect(Activity activity);

    /**
     * 实现模块事件主键,模块主键为唯一依据, 用于窗口Dialog判断使用
     * @return 模块标示id
     */
    String getId();

    /**
     * 添加一个点
     * @param c 要添加点的坐标
     * @return 添加操作是否成功
     */
    boolean addPoint(Coordinate c);
}
