package com.apps.lifecycle;

/**
 * 带标签的对象接口
 */
public interface Labeled {

    /**
     * 获取当前标签, 标签为整型
     * @return 当前标签
     */
    int getLabel();
}
