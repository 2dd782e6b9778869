package com.apps.lifecycle;

/**
 * 标签接口
 */
public interface MarkerInterface {
}
