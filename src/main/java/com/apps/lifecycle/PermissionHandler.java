package com.apps.lifecycle;

import android.os.Bundle;

import java.util.List;

/**
 * 权限配置接口类, 定义权限配置判断和管理方案
 */
public interface PermissionHandler {

    /**
     * 判断是否拥有实现权限
     * @param exp 权限路径
     * @return 是否拥有权限
     */
    boolean hasPermission(String exp);

    /**
     * 请求用户设置指定的权限
     * @param activity 当前Activity引用
     * @param bundle Activity控件参数
     * @param permissions 执行修改的权限列表
     * @param permissionId 权限配置Id
     */
    void requestPermissions(FragmentHost activity, Bundle bundle, List<String> permissions, int permissionId);
}
