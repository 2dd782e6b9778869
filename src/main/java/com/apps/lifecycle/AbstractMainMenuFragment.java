/*
 * Builds a main-menu screen: a grid of buttons, four per row, one for each authorized ViewItem
 * service found through apiImplContext(), plus a title bar, user name, online status and version
 * label fed by AuthManager and UpdateService implementations. buildMenu loads and sorts MenuEntry
 * objects, then creates MenuButton views; each button observes its item only while attached to a
 * window and forwards clicks to it. buildMenu runs only through updateHandler. The handler is
 * triggered after view state is restored and, at most once per three minutes, by the auth observer
 * that onResume registers and onPause removes. Each auth callback also posts updateStatus while
 * the view exists. Tapping the version label starts a background update check whose callbacks
 * return to the UI thread to show toasts, a download dialog and finally the package installer.
 */
package com.apps.lifecycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranotix.android.app.R;
import com.dranotix.view.AppTitleBar;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * Fragment with a grid of menu buttons.
 */
public abstract class AbstractMainMenuFragment extends BaseFragment {

    /**
     * Filled by buildMenu while it is empty and then sorted once. Once it holds entries it is
     * reused on every rebuild, so services that become authorized later are not added. While it
     * stays empty, each rebuild queries the services again.
     */
    public List<MenuEntry> menuItems = new Vector<>();

    /**
     * Menu preferences.
     */
    public SharedPreferences preferences = null;

    /**
     * State of the back button.
     */
    public boolean hideBackButton = false;

    /**
     * Reference to Auth API.
     */
    public AuthManager accountManager = null;

    /**
     * Auth observer;
     */
    public AuthManager.AuthObserver accountObserver = null;
    /**
     * Time in milliseconds of the last auth-triggered rebuild. Starting at 0 lets the first
     * qualifying auth update pass the three-minute throttle in onAccountUpdated.
     */
    public long lastUpdateTime = 0L;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; buildMenu therefore runs on that thread even when the message comes from an
     * auth callback.
     */
    @SuppressLint("HandlerLeak")
    public Handler updateHandler = new Handler() {
        // Only messages whose obj equals the string sent by requestRefresh and onAccountUpdated
        // trigger a rebuild; any other message is passed to super and otherwise ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //得到当前更新类别
            if (msg.obj.equals("handlerUpdateLayoutView")) {
                //更新视图
                buildMenu();
            }
        }
    };

    /**
     * Class for building menu elements.
     */
    public static class MenuEntry implements Comparable {
        /**
         * Secondary sort order.
         */
        public int secondaryOrder = Integer.MAX_VALUE;
        /**
         * Primary sort order.
         */
        public int primaryOrder = Integer.MAX_VALUE;
        /**
         * Associated service.
         */
        public ViewItem menuItem;

        /**
         * Compare two values.
         *
         * @param x Left hand side.
         * @param y Right hand side.
         * @return Returns 1 if lhs > rhs, -1 if lhs < rhs and 0 if lhs == rhs.
         */
        private int compareInts(int x, int y) {
            return Integer.compare(x, y);
        }

        /**
         * Orders by primaryOrder, then secondaryOrder, then by item name under a collator for
         * Locale.CHINA. Entries that keep the default Integer.MAX_VALUE orders tie and fall back
         * to names, and any lower order set on an entry places it ahead. Concatenating with ""
         * turns a null name into the text "null" instead of throwing.
         */
        @Override
        public int compareTo(Object _other) {
            MenuEntry other = (MenuEntry) _other;
            int result = compareInts(primaryOrder, other.primaryOrder);
            if (result == 0) {
                result = compareInts(secondaryOrder, other.secondaryOrder);
                if (result == 0) {
                    result = Collator.getInstance(Locale.CHINA).compare("" + menuItem.getName(), "" + other.menuItem.getName());
                }
            }
            return result;
        }

        /**
         * Two entries count as equal when their items have the same runtime class, whatever the
         * instances or sort orders are; two entries with null items are equal too.
         */
        @Override
        public boolean equals(Object _other) {
            if (this == _other)
                return true;
            if (_other == null || MenuEntry.class != _other.getClass()) {
                return false;
            } else {
                MenuEntry other = (MenuEntry) _other;
                if (menuItem == null && other.menuItem != null) {
                    return false;
                } else if (menuItem != null && other.menuItem == null) {
                    return false;
                } else if (menuItem != null && !menuItem.getClass().equals(other.menuItem.getClass())) {
                    return false;
                }
            }
            return true;
        }

        public static int getPrimaryOrder(MenuEntry entry) {
            return entry.primaryOrder;
        }

        /**
         * Setters return the order passed in, so a caller can assign and use the value in one
         * expression.
         */
        public static int setPrimaryOrder(MenuEntry entry, int order) {
            entry.primaryOrder = order;
            return order;
        }

        public static int getSecondaryOrder(MenuEntry entry) {
            return entry.secondaryOrder;
        }

        public static int setSecondaryOrder(MenuEntry entry, int order) {
            entry.secondaryOrder = order;
            return order;
        }

        public static ViewItem getMenuItem(MenuEntry entry) {
            return entry.menuItem;
        }

        /**
         * Constructor.
         */
        public MenuEntry(ViewItem item) {
            // Sort orders stay at Integer.MAX_VALUE until a setter changes them, so unsorted
            // entries go last and are ordered by name.
            menuItem = item;
        }
    }

    /**
     * Menu button view.
     * 下面的控件中，会根据下面的4*6的格式进行排列，
     * 建议在所有控件上套一层布局
     */
    public class MenuButton extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Reference to the menu item attached to this button.
         */
        public ViewItem menuItem = null;
        /**
         * Set while the button is attached to a window.
         */
        public boolean attached = false;
        /**
         * Observer of menu 观察者
         */
        public Observer observer;

        //这里是菜单的图标和文字显示
        /**
         * Icon display.
         */
        public ImageView iconView;
        /**
         * Label display.
         */
        public TextView labelView;

        /**
         * Updates the icon and label.
         */
        private void updateContent() {
            //如果是不为空
            if (menuItem != null) {
                // The button becomes visible only once an item is bound; with a null item the
                // current visibility and content are left as they are.
                setVisibility(VISIBLE);
                //获得视图
                Bitmap iconBitmap = menuItem.getBitmap();
                //对视图进行一致化的更改
                iconBitmap = scaleIcon(iconBitmap);
                //设置图标
                if (iconBitmap != null) {
                    iconView.setImageBitmap(iconBitmap);
                    // The invalidation is posted to the button's message queue instead of run at
                    // once, so the redraw happens on a later pass of the UI thread.
                    post(this::refreshIcon);
                    iconView.setVisibility(VISIBLE);
                }
                //设置文字
                String labelText = menuItem.getLabel();
                // A null label keeps the previous text and visibility.
                if (labelText != null) {
                    labelView.setText(labelText);
                    post(this::refreshLabel);
                    labelView.setVisibility(VISIBLE);
                }
            }
        }

        private void refreshIcon() {
            this.iconView.invalidate();
        }

        /**
         * Unobserve menu item.
         */
        private void unobserveItem(ViewItem item) {
            // The field is cleared before unregistering. If unregisterObserver throws, the button
            // still counts as unobserved and a later observeItem can register again. Errors are
            // logged only in debug mode.
            if (observer == null)
                return;

            Observer tmpObserver = observer;
            observer = null;
            try {
                //取消对menu item的观察
                item.unregisterObserver(tmpObserver);
            } catch (Exception e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().logError(e.getMessage(), e);
                }
            }
        }

        /**
         * Observe menu item;
         */
        public void observeItem(ViewItem item) {
            // Returns early while an observer exists, so repeated attach calls keep one
            // registration per button.
            if (observer != null)
                return;

            try {
                // The assignment happens while the argument is evaluated, before registerObserver
                // runs, so the field is set even if that call throws.
                item.registerObserver(observer = (o, a) -> onItemChanged(o, a));
            } catch (Exception e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().logError(e.getMessage(), e);
                }
            }
        }

        /**
         * Call when menu item is changed.
         */
        private void onItemChanged(Observable2 o, Object a) {
            // Any change notification reloads icon and label from the item's current values.
            updateContent();
        }

        /**
         * Redraws the label.
         */
        private void refreshLabel() {
            labelView.invalidate();
        }

        /**
         * Called on click.
         */
        @Override
        public void onClick(View v) {
            // The click goes to the item together with the fragment and this button; with no item
            // bound, taps do nothing.
            if (menuItem != null) {
                menuItem.onViewClick(AbstractMainMenuFragment.this, this);
            }
        }

        /**
         * Called on long-click.
         */
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it is not followed by a click; no other
            // action is taken.
            return true;
        }

        /**
         * Attach listeners.
         */
        @Override
        public void onAttachedToWindow() {
            // attached is set before the item is shown, so a later setMenuButton knows whether to
            // observe a newly bound item immediately.
            attached = true;
            super.onAttachedToWindow();
            if (menuItem != null) {
                observeItem(menuItem);
                menuItem.onViewShow(AbstractMainMenuFragment.this, this);
            }
        }

        /**
         * Dettach listeners.
         */
        @Override
        public void onDetachedFromWindow() {
            // Mirrors onAttachedToWindow before calling super, so an item is observed and shown
            // only while its button is in a window.
            attached = false;
            if (menuItem != null) {
                unobserveItem(menuItem);
                menuItem.onViewHide(AbstractMainMenuFragment.this, this);
            }
            super.onDetachedFromWindow();
        }

        /**
         * Called to configure button.
         */
        public void setMenuButton(ViewItem item) {
            // A new item of the same class as the current one keeps the current instance and only
            // refreshes content. A null item or a different class detaches the current item, hides
            // the button and clears the item.
            if (menuItem != null) {
                if (item == null || !item.getClass().equals(menuItem.getClass())) {
                    setVisibility(INVISIBLE);
                    if (attached) {
                        unobserveItem(menuItem);
                        menuItem.onViewHide(AbstractMainMenuFragment.this, this);
                    }
                    iconView.setVisibility(INVISIBLE);
                    labelView.setVisibility(INVISIBLE);
                    menuItem = null;
                }
            }
            if (menuItem == null && item != null) {
                // The bound item is the instance getService returns for the class, not necessarily
                // the object passed in. If the lookup gives null, the button stays invisible.
                menuItem = apiImplContext().getService(item.getClass());
                // Observation and onViewShow happen here only if the button is already attached;
                // otherwise onAttachedToWindow does them.
                if (menuItem != null && attached) {
                    observeItem(menuItem);
                    menuItem.onViewShow(AbstractMainMenuFragment.this, this);
                }
            }
            updateContent();
        }

        /**
         * Constructor.
         */
        public MenuButton(Context context) {
            // Icon and label both use this button as click and long-click listener, so a tap on
            // either one reaches onClick. Everything starts INVISIBLE until setMenuButton binds an
            // item.
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            iconView.setAdjustViewBounds(false);
            iconView.setOnClickListener(this);
            iconView.setOnLongClickListener(this);
            addView(iconView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelView = new TextView(context);
            // 10 pixels of top padding separate label from icon; setSingleLine keeps long names on
            // one line.
            labelView.setPadding(0, 10, 0, 0);
            labelView.setGravity(Gravity.CENTER);
            labelView.setSingleLine();
            labelView.setOnClickListener(this);
            labelView.setOnLongClickListener(this);
            addView(labelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setVisibility(INVISIBLE);
            iconView.setVisibility(INVISIBLE);
            labelView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Display version.
     */
    public String getVersionText() {
        // maxPart limits how many dots the version name may contain before the version-code suffix
        // step is skipped.
        int maxPart = 3;
//通过合适的方法获得版本
        String versionText = "0.0.0.0";
        try {
            Context context = apiImplContext().getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionText = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //NOP
        }
        for (int pos = 0, numParts = 0; pos != -1; ) {
            if (numParts > maxPart)
                return versionText;
            pos = versionText.indexOf('.', pos + 1);
            numParts = numParts + 1;
        }

        ApiImplContext context = apiImplContext();
        for (Class<?> cl : context.getApiImpls(UpdateService.class)) {
            MenuButtonInfo annotation = cl.getAnnotation(MenuButtonInfo.class);
            if (annotation == null || !MENU_APPLICATION_CATEGORY.equals(annotation.name()))
                continue;
            try {
                UpdateService service = (UpdateService) context.getService(cl);
                if (service == null)
                    continue;
                versionText = versionText + "." + service.getVersionCode(context.getContext());
                break;
            } catch (Exception e) {
                //NOP
            }
        }

        return versionText;
    }


    /**
     * Build menu;
     */
    private void buildMenu() {

        // Returns without changes when the view or activity is gone, so a rebuild still queued
        // after teardown does nothing.
        View mainView = getView();
        if (mainView == null)
            return;

        Context context = getActivity();
        if (context == null)
            return;

        if (menuItems.isEmpty()) {
            ApiImplContext apiCtx = apiImplContext();
            for (Class<?> apiCls : apiCtx.getApiImpls(ViewItem.class)) {
                try {
                    ViewItem menuItem = (ViewItem) apiCtx.getService(apiCls);
                    // Only services that exist and report isAuthorized are listed; an exception
                    // during one lookup drops that class silently.
                    if (menuItem != null && menuItem.isAuthorized()) {
                        menuItems.add(new MenuEntry(menuItem));
                    }
                } catch (Exception e) {
                    //NOP
                }
            }
            if (apiCtx.isDebugEnabled()) {
                apiCtx.debug("AbstractMainMenuFragment  loadItemValues: mItems.size() ------->> " + menuItems.size());
            }
            // Sorting uses MenuEntry.compareTo, which here falls through to names, since buildMenu
            // sets no orders.
            Collections.sort(menuItems);
        }


        View titleBarView = mainView.findViewById(R.id.title_bar);
        if (titleBarView instanceof AppTitleBar) {
            AppTitleBar titleBar = (AppTitleBar) titleBarView;
            // labelRes is 0 when the application label is not a resource, and the title is then
            // left as the layout set it.
            int labelId = context.getApplicationInfo().labelRes;
            if (labelId != 0) {
                titleBar.setTitle(getString(labelId));
            }
        }

        //这里是隐藏的表格形式布局
        View gridLayout = mainView.findViewById(android.R.id.button3);
        // The grid is generated only when the layout has no view with android.R.id.button3; when
        // such a view exists, the pages container is not touched.
        if (gridLayout == null) {//如果找不到列表的话
            //获得菜单的scroll view
            View scrollView = mainView.findViewById(R.id.main_menu_scrollView);
            //获得长宽
            int surfaceWidth = scrollView.getWidth();
            // Sizes are read at call time. Before the scroll view has been laid out they are 0,
            // which gives zero-sized cells.
            int surfaceHeight = scrollView.getHeight();
            //平均分配
            int buttonsHorzCount = 4;
            int buttonsVertCount = 6;
            // Integer division: a 1080 x 1800 scroll view gives 270 x 300 cells for the 4 x 6
            // grid. Items past the 24th go into further rows below.
            int cellWidth = surfaceWidth / buttonsHorzCount;
            int cellHeight = surfaceHeight / buttonsVertCount;
            //添加列表
            //在linearlayout中添加列表布局的话，肯定是检查一下父类有没有移除
            ViewGroup pages = (ViewGroup) mainView.findViewById(R.id.main_menu_pages);
            // Clearing first makes each rebuild replace the previous rows instead of appending to
            // them.
            pages.removeAllViews();
            Iterator<MenuEntry> iter = menuItems.iterator();

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            int iconPosition = 0;
            while (iter.hasNext()) {
                MenuEntry entry = iter.next();
                Context cn = getContext();
                ViewItem menuItem = MenuEntry.getMenuItem(entry);
                //创建一个view
                View view = LayoutInflater.from(cn).inflate(android.R.layout.simple_list_item_1, row, false);
                MenuButton button = new MenuButton(cn);
                // The inflated simple_list_item_1 supplies initial params, but the LayoutParams
                // given to addView below replace them with the cell size.
                button.setLayoutParams(view.getLayoutParams());
                // The button is bound before it is attached, so observation and onViewShow start
                // later in onAttachedToWindow.
                button.setMenuButton(menuItem);
                row.addView(button, new LinearLayout.LayoutParams(cellWidth, cellHeight));
                // After every fourth button the row is full, so it is added to the pages and a new
                // row is started. With 6 items, buttons 1–4 form row one and 5–6 go into the row
                // added after the loop. With a multiple of four items, or none, that last row is
                // empty.
                iconPosition = iconPosition + 1;
                //位置得是4的倍数（0、1、2都不能添加到布局中）
                if (iconPosition % buttonsHorzCount == 0) {
                    //添加一行view
                    pages.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //下一行
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                }
            }
            //添加一行view
            pages.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }
        // onResume assigns accountManager as well, so the auth observer is registered before the
        // first build runs.
        accountManager = apiImplContext().getApi(AuthManager.class);
        // Without an AuthManager, the user and online views and the auth-driven labels stay as the
        // layout defines them.
        if (accountManager != null) {
            mainView.findViewById(R.id.main_menu_user).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.main_menu_online).setVisibility(View.VISIBLE);
            View mainMenuView = getView();
            if (mainMenuView != null) {
                View labelView = mainMenuView.findViewById(R.id.main_menu_label);
                if (labelView instanceof TextView) {
                    TextView label = (TextView) labelView;
                    String realm = null;
                    AuthRequestInfo info = accountManager.getRequest();
                    if (info != null) {
                        realm = info.getRealm();
                    }
                    // Only a non-empty realm replaces the label text. When request info is present
                    // below, the user name is written to the same main_menu_label view and
                    // replaces this text.
                    if (realm != null && !realm.isEmpty()) {
                        label.setText(realm);
                    }
                }
                //标题变化
                View curMainMenuView = getView();
                if (curMainMenuView != null) {
                    AuthRequestInfo info = accountManager.getRequest();
                    if (info != null) {
                        View barView = curMainMenuView.findViewById(R.id.title_bar);
                        if (barView instanceof AppTitleBar) {
                            String realm = info.getRealm();
                            if (realm != null && !realm.isEmpty()) {
                                ((AppTitleBar) barView).setTitle(realm);
                            }
                        }
                        //版本更新
                        View versionNewerView = curMainMenuView.findViewById(R.id.main_menu_version_newer);
                        if (versionNewerView != null) {
                            // hasUpdate is queried on the handler's thread. The first service that
                            // reports an update shows the marker, and a service that throws is
                            // reported and skipped.
                            boolean hasUpdate = false;
                            ApiImplContext apiCtx = apiImplContext();
                            //检查1个是否有升级包
                            for (Class<?> cl : apiCtx.getApiImpls(UpdateService.class)) {
                                try {
                                    UpdateService service = (UpdateService) apiCtx.getService(cl);
                                    if (service == null)
                                        continue;
                                    if (service.hasUpdate(getContext())) {
                                        hasUpdate = true;
                                        break;
                                    }
                                } catch (Exception e) {
                                    reportException(e);
                                }
                            }
                            versionNewerView.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
                        }
                        View versionView = curMainMenuView.findViewById(R.id.main_menu_version);
                        if (versionView instanceof TextView) {
                            TextView versionLabel = (TextView) versionView;
                            versionLabel.setText(getVersionText());
                            // Each tap on the version label starts a separate background update
                            // check.
                            versionLabel.setOnClickListener(v -> checkForUpdatesAsync(v));
                        }
                        View userLabelView = curMainMenuView.findViewById(R.id.main_menu_label);
                        if (userLabelView instanceof TextView) {
                            TextView label = (TextView) userLabelView;
                            String name = info.getUsername();
                            // A null user name clears the label instead of leaving old text.
                            label.setText(name != null ? name : "");
                            userLabelView.setOnClickListener(v -> openLoginPage(v));
                        }
                        View statusView = curMainMenuView.findViewById(R.id.main_menu_status);
                        if (statusView instanceof TextView) {
                            TextView status = (TextView) statusView;
                            AuthState state = info.getState();
                            ErrorCode error = info.error();
                            // The default is the offline text. Not LOGIN gives red and offline.
                            // LOGIN with SUCCEEDED gives blue and online. LOGIN with BAD_NETWORK
                            // gives yellow and offline. Any other error while LOGIN gives cyan and
                            // online.
                            int statusCode = R.string.main_menu_off_line;
                            if (state != AuthState.LOGIN) {
                                status.setTextColor(Color.RED);
                            } else if (error == ErrorCode.SUCCEEDED) {
                                status.setTextColor(Color.BLUE);
                                statusCode = R.string.main_menu_on_line;
                            } else if (error == ErrorCode.BAD_NETWORK) {
                                status.setTextColor(Color.YELLOW);
                            } else {
                                status.setTextColor(Color.CYAN);
                                statusCode = R.string.main_menu_on_line;
                            }
                            status.setText(getString(statusCode));
                        }
                    }
                }

            }
        }
        // Back button visibility is reapplied from hideBackButton after every rebuild, even when
        // the grid step was skipped.
        updateBackButton();
    }


    /**
     * Refreshes only the auth-dependent parts (title, update marker, version, user name, status)
     * and leaves the grid alone. It is posted from onAccountUpdated, which is reached only through
     * the observer that onResume registers when accountManager is non-null.
     */
    public void updateStatus() {
        View mainMenuView = getView();
        if (mainMenuView == null)
            return;

        AuthRequestInfo info = accountManager.getRequest();
        // Without request info nothing is changed, so labels keep their previous values.
        if (info == null)
            return;
        //标题变化
        View barView = mainMenuView.findViewById(R.id.title_bar);
        if (barView instanceof AppTitleBar) {
            String realm = info.getRealm();
            if (realm != null && !realm.isEmpty()) {
                ((AppTitleBar) barView).setTitle(realm);
            }
        }
        //版本更新
        View versionNewerView = mainMenuView.findViewById(R.id.main_menu_version_newer);
        if (versionNewerView != null) {
            boolean hasUpdate = false;
            ApiImplContext apiCtx = apiImplContext();
            //检查1个是否有升级包
            for (Class<?> cl : apiCtx.getApiImpls(UpdateService.class)) {
                try {
                    UpdateService service = (UpdateService) apiCtx.getService(cl);
                    if (service == null)
                        continue;
                    if (service.hasUpdate(getContext())) {
                        hasUpdate = true;
                        break;
                    }
                } catch (Exception e) {
                    reportException(e);
                }
            }
            // The update marker is hidden when no service reports an update, including when every
            // service failed or none exists.
            versionNewerView.setVisibility(hasUpdate ? View.VISIBLE : View.GONE);
        }
        //设置版本显示
        View versionView = mainMenuView.findViewById(R.id.main_menu_version);
        if (versionView instanceof TextView) {
            TextView versionLabel = (TextView) versionView;
            versionLabel.setText(getVersionText());
            versionLabel.setOnClickListener(v -> checkForUpdatesAsync(v));
        }
        View labelView = mainMenuView.findViewById(R.id.main_menu_label);
        //设置用户名显示
        if (labelView instanceof TextView) {
            TextView label = (TextView) labelView;
            String name = info.getUsername();
            label.setText(name != null ? name : "");
            labelView.setOnClickListener(v -> openLoginPage(v));
        }
        // 错误状态显示
        View statusView = mainMenuView.findViewById(R.id.main_menu_status);
        if (statusView instanceof TextView) {
            TextView status = (TextView) statusView;
            AuthState state = info.getState();
            ErrorCode error = info.error();
            int statusCode = R.string.main_menu_off_line;
            // Uses the same colour and text rules as the status block in buildMenu; keep both in
            // step when changing either.
            if (state != AuthState.LOGIN) {
                status.setTextColor(Color.RED);
            } else if (error == ErrorCode.SUCCEEDED) {
                status.setTextColor(Color.BLUE);
                statusCode = R.string.main_menu_on_line;
            } else if (error == ErrorCode.BAD_NETWORK) {
                status.setTextColor(Color.YELLOW);
            } else {
                status.setTextColor(Color.CYAN);
                statusCode = R.string.main_menu_on_line;
            }
            status.setText(getString(statusCode));
        }
    }

    /**
     * Errors of the update services are logged only when debug is enabled.
     */
    public void reportException(Throwable throwable) {
        ApiImplContext context = apiImplContext();
        // Also tolerates a null context, in which case nothing is logged.
        if (context != null && context.isDebugEnabled()) {
            context.logError("AbstractMainMenuFragment", throwable);
        }
    }

    /**
     * Scale icon.
     */
    private Bitmap scaleIcon(Bitmap icon) {
        // Fits the icon into a square whose side comes from the screen density, keeping the aspect
        // ratio by taking the smaller scale factor; small icons are enlarged as well as large ones
        // shrunk. With densityDpi 480 the side is 160 px, and a 320 x 200 icon gets factors 0.5
        // and 0.8, uses 0.5 and becomes 160 x 100.
        if (icon != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int iconDimension = (int) (dm.densityDpi * 0.33464566F);

            int width = icon.getWidth();
            int height = icon.getHeight();

            float scaleWidth = ((float) iconDimension) / width;
            float scaleHeight = ((float) iconDimension) / height;
            float scale = scaleWidth;
            if (scale > scaleHeight) {
                scale = scaleHeight;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // createBitmap returns a new filtered bitmap; a null icon skips this block and is
            // returned as null.
            icon = Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
        }
        return icon;
    }

    /**
     * Open unknown apk install settings.
     */
    private void openUnknownSourcesSettings(DialogInterface dialog, int whichButton) {
        // Opens the system page where this app can be allowed to install packages, under request
        // code ACTION_INSTALL_SETTINGS, then closes the dialog. getActivity() is dereferenced, so
        // the fragment must still be attached.
        Uri packageURI = Uri.parse("package:" + getActivity().getApplication().getApplicationInfo().packageName);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), ACTION_INSTALL_SETTINGS);
        dialog.dismiss();
    }

    /**
     * Called when the user label is clicked.
     */
    private void openLoginPage(View v) {
        // Only removes the hosting activity, cast to FragmentHost, from accountManager's
        // listeners; the activity must implement FragmentHost or the cast throws.
        accountManager.removeListener((FragmentHost) getActivity());
    }

    /**
     * Compared with MenuButtonInfo.name() in getVersionText to pick the update service whose
     * version code is appended.
     */
    private static final String MENU_APPLICATION_CATEGORY = "application";


    /**
     * From Android N on, the file is shared through a FileProvider whose authority is the package
     * name plus ".fileprovider", with read permission granted to the receiving installer. Earlier
     * versions pass a file URI. Any exception, such as a file outside the provider's configured
     * paths or no activity for the intent, is swallowed and nothing opens.
     */
    public static void openApkFile(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName + ".fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // setFlags replaces all flags with NEW_TASK alone; the category added above is not
                // a flag and remains.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // NOP
        }
    }

    /**
     * Request code passed with the unknown-sources settings intent.
     */
    private static final int ACTION_INSTALL_SETTINGS = 10086;

    /**
     * From Android O, the app must be allowed to request installs. Otherwise a dialog offers the
     * settings page and this call returns without installing; the install is not retried after the
     * user grants permission.
     */
    private void installApk(Context cxt, String apkLocalFilePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!cxt.getPackageManager().canRequestPackageInstalls()) {
                DialogBuilder.Builder b = new DialogBuilder.Builder(getContext());

                b.message = getString(R.string.app_set_apk);
                b.positiveText = getString(R.string.app_set_apk_ok);
                b.positiveListener = (d, w) -> openUnknownSourcesSettings(d, w);
                b.show();
                return;
            }

            File apkFile = new File(apkLocalFilePath);
            openApkFile(cxt, apkFile);
        } else {
            File apkFile = new File(apkLocalFilePath);
            openApkFile(cxt, apkFile);
        }
    }

    private void showCheckVersionToast() {
        Toast.makeText(getContext(), getString(R.string.app_check_version), Toast.LENGTH_SHORT).show();
    }


    /**
     * Each tap starts a new thread, so repeated taps run independent checks side by side.
     */
    private void checkForUpdatesAsync(View v) {
        Thread th = new Thread(() -> checkForUpdates());
        th.start();
    }

    /**
     * Called to check for updates.
     */
    private void checkForUpdates() {
        // Runs on the background thread: getActivity is checked here, and the toast is handed to
        // the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> showCheckVersionToast());

        ApiImplContext apiCtx = apiImplContext();
        // The application context is handed to the services and used for the later toasts and
        // installs.
        Context cxt = getActivity().getApplicationContext();

        // Every UpdateService implementation is asked, so with several services several toasts or
        // dialogs can appear.
        for (Class<?> cl : apiCtx.getApiImpls(UpdateService.class)) {
            try {
                UpdateService service = (UpdateService) apiCtx.getService(cl);
                if (service == null) {
                    continue;
                }

                // Each callback reads getActivity again, returns if the fragment has been
                // detached, and otherwise posts its UI work through runOnUiThread.
                service.checkVersionAsync(cxt, new UpdateService.CheckCallback() {

                    private void showCheckError() {
                        Toast.makeText(getContext(), getString(R.string.app_check_version_error), Toast.LENGTH_SHORT).show();
                    }

                    private void showUpToDate(Context cxt) {
                        Toast.makeText(cxt, getString(R.string.app_curr_isnew), Toast.LENGTH_SHORT).show();
                    }

                    // Starts the download and closes the offering dialog at once; results arrive
                    // later through DownloadCallback.
                    private void startDownload(UpdateService service, Context cxt, String curversion, String url, DialogInterface d, int whichButton) {
                        service.downloadVersion(cxt, curversion, url, new UpdateService.DownloadCallback() {

                            private void showDownloadError(Context cxt) {
                                Toast.makeText(cxt, getString(R.string.app_download_apk_error), Toast.LENGTH_SHORT).show();
                            }

                            private void confirmInstall(Context cxt, String localfile, DialogInterface d, int whichButton) {
                                installApk(cxt, localfile);
                                d.dismiss();
                            }

                            private void showDownloadSuccess(Context cxt, String localfile) {
                                Toast.makeText(cxt, getString(R.string.app_download_apk_success), Toast.LENGTH_SHORT).show();
                                DialogBuilder.Builder b = new DialogBuilder.Builder(getActivity());
                                b.title = getString(R.string.app_update);
                                b.message = getString(R.string.app_check_update);
                                b.positiveText = getString(R.string.app_check_update_ok);
                                b.positiveListener = (d_, w_) -> confirmInstall(cxt, localfile, d_, w_);
                                b.negativeText = getString(R.string.app_check_update_cancel);
                                b.negativeListener = (d_, w_) -> d_.dismiss();
                                b.show();
                            }

                            @Override
                            public void onDownloadResult(String message) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> showDownloadError(cxt));
                            }

                            @Override
                            public void onDownloadDone(String curversion, String localfile, String details) {
                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(() -> showDownloadSuccess(cxt, localfile));
                            }
                        });
                        d.dismiss();
                    }

                    private void showNewVersionDialog(String newversion, UpdateService service, Context cxt, String url) {
                        DialogBuilder.Builder b = new DialogBuilder.Builder(getActivity());
                        b.title = getString(R.string.app_download_new_version);
                        // The message joins the current version from getVersionText with the
                        // offered version.
                        b.message = getString(R.string.app_curr_value) + getVersionText() + "\n" + getString(R.string.app_new_value) + newversion;
                        b.positiveText = getString(R.string.app_download_apk);
                        b.positiveListener = (d, w) -> startDownload(service, cxt, newversion, url, d, w);
                        b.negativeText = getString(R.string.app_check_update_cancel);
                        b.negativeListener = (d, w) -> d.dismiss();
                        b.show();
                    }

                    @Override
                    public void onCheckResult(String message) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> showCheckError());
                    }

                    @Override
                    public void onCheckDone(String newversion, String url, String details) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (url == null) {
                            activity.runOnUiThread(() -> showUpToDate(cxt));
                        } else {
                            activity.runOnUiThread(() -> showNewVersionDialog(newversion, service, cxt, url));
                        }
                    }
                });


            } catch (Exception e) {
                // A service that throws while starting its check is reported, and the loop moves
                // on to the next one.
                reportException(e);
            }
        }
    }

    /**
     * Called when auth state updated.
     */
    private void onAccountUpdated(UUID uuid, String orgName, String unitName, String deviceName, String userName, Boolean isAdmin, AuthState state, ErrorCode error) {
        //更新状态
        View mainMenuView = getView();
        // The status labels refresh on every auth callback while the view exists; the work is
        // posted to the view's queue.
        if (mainMenuView != null) {
            mainMenuView.post(this::updateStatus);
        }

        // Some login outcomes skip the full rebuild, but the status refresh above still happens.
        if (shouldSkipStatusRefresh(userName, state, error)) {
            return;
        }

        long curTime = System.currentTimeMillis();
        long millis = curTime - lastUpdateTime;
        // Full rebuilds are limited to one per 180000 ms. An update 2 minutes after the last
        // rebuild is dropped; one 3.5 minutes after goes through and resets lastUpdateTime.
        // Exactly 180000 ms is still dropped because the test is <=.
        if (millis <= 3 * 60 * 1000) {
            return;
        }
        lastUpdateTime = curTime;
        Message msg = new Message();
        msg.obj = "handlerUpdateLayoutView";
        updateHandler.sendMessage(msg);
    }

    /**
     * Returns true, meaning no rebuild, for LOGIN with UNAUTHORIZED, BAD_CREDENTIALS or BAD_TOKEN,
     * and for LOGIN with SUCCEEDED but a null or empty userName. Any other case, including every
     * state other than LOGIN, returns false, and onAccountUpdated goes on to the throttle.
     */
    private boolean shouldSkipStatusRefresh(String userName, AuthState state, ErrorCode error) {
        // 如果当前登录未成功则直接返回
        if (state != AuthState.LOGIN) {
            return false;
        } else {
            if (error == ErrorCode.UNAUTHORIZED || error == ErrorCode.BAD_CREDENTIALS || error == ErrorCode.BAD_TOKEN) {
                return true;
            } else {
                // 如果用户名为空则直接返回
                return error == ErrorCode.SUCCEEDED && (userName == null || userName.isEmpty());
            }

        }
    }

    /**
     * Called to update layout.
     */
    private void requestRefresh() {
        // Unlike the auth path, this request is not throttled and does not change lastUpdateTime.
        Message msg = new Message();
        msg.obj = "handlerUpdateLayoutView";
        updateHandler.sendMessage(msg);
    }

    /**
     * Update back button.
     */
    public void updateBackButton() {
        View mainView = getView();
        if (mainView == null)
            return;

        Activity activity = getActivity();
        if (activity == null)
            return;

        View buttonView = mainView.findViewById(R.id.app_title_bar_back);
        if (buttonView != null) {
            // hideBackButton true removes the button from layout with GONE; false shows it.
            buttonView.setVisibility(hideBackButton ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Opens the private "Menu" preferences through the application context, so they are
        // available from attach on.
        preferences = activity.getApplicationContext().getSharedPreferences("Menu", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain main_menu_scrollView and main_menu_pages for the grid code,
        // which uses them directly, plus the optional title, user, version and status views looked
        // up elsewhere.
        return inflater.inflate(R.layout.fragment_main_menu, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        // Remove auth observer
        AuthManager.AuthObserver observer = accountObserver;
        if (observer != null) {
            // Unregisters and clears the observer, so the next onResume registers one fresh
            // observer; accountManager itself is kept.
            accountManager.unregisterObserver(observer);
            accountObserver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Add auth observer
        accountManager = apiImplContext().getApi(AuthManager.class);
        // accountManager is looked up again on every resume; if no AuthManager exists, no observer
        // is registered and auth updates never reach this fragment.
        if (accountManager != null && accountObserver == null) {
            // Forwards all eight auth values unchanged to onAccountUpdated.
            accountObserver = (uuid, org, unit, device, user, admin, state, error) -> onAccountUpdated(uuid, org, unit, device, user, admin, state, error);
            accountManager.registerObserver(accountObserver);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        View view = this.getView();
        // The rebuild is posted to the view's queue instead of run now, so it happens on a later
        // pass of the UI thread.
        if (view == null)
            return;

        //预绘制完成后，重新构建布局
        view.post(this::requestRefresh);
    }

}
