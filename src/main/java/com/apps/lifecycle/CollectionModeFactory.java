package com.apps.lifecycle;

/**
 * 点线面功能模块简单工厂,用于创建对应点线面功能
 */
public interface CollectionModeFactory {

    /**
     * 获取点线面功能实现
     * @param id 点线面模块主键标识符
     * @return 点线面实现类
     */
    CollectionMode getMode(String id);

    /**
     * 执行完成回调
     */
    public interface Callback {
        /**
         * 执行点线面功能实现回调完成事件
         */
        void onComplete();
    }
}
