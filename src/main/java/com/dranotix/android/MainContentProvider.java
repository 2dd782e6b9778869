package com.dranotix.android;

import com.apps.lifecycle.BaseContentProvider;

/**
 * 内容提供者使用类 {@link BaseContentProvider}。
 */
public class MainContentProvider extends BaseContentProvider {
}
