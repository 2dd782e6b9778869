/*
 * Feeds an organisation tree to AbstractTreeAdapter. Each RangerNode wraps a BaseOrg and lazily
 * builds its children, with sub-organisations first and then members as SyncLeafNode leaves.
 * Members come from BaseOrgMember links whose assignTo equals the organisation's syncId, resolved
 * to BaseHumans by syncId; sub-organisations are found through the face code. After a refresh a
 * node runs its callback, and dataListener turns that into notifyDataSetChanged posted on
 * uiHandler. showCallDialog is a separate helper that offers to dial one of two phone numbers.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Holder;
import com.apps.lifecycle.PermissionChecker;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.adapter.AbstractTreeAdapter;
import com.dranotix.android.patrol.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 巡护组织监控，树形列表
public class PatrolTreeAdapter
        //套了个树列表形的Base通用TreeList Adapter
        extends AbstractTreeAdapter {

    public final AuthRequestInfo patrolSession;

    public final EntityStore<BaseOrg> rangers;//巡护组织Store
    public final EntityStore<BaseHumans> syncs;//人员Store

    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, so that thread must
     * have one.
     */
    public Handler uiHandler = new Handler();

    public PatrolTreeAdapter(EntityStore<BaseOrg> rangers,
                             EntityStore<BaseHumans> syncs, AuthRequestInfo session) {
        super();
        this.patrolSession = session;
        this.rangers = rangers;
        this.syncs = syncs;
    }

    public static class RangerNode
            extends BaseTreeNode {

        public final EntityStore<BaseOrg> rangers;
        public final EntityStore<BaseOrgMember> links;
        public final EntityStore<BaseHumans> syncs;
        public final ApiImplContext session;
        public final BaseOrg ranger;
        /**
         * Null until the first refresh; getChildCount and getChild fill it on demand while holding
         * the same lock, so readers never see a half-built list.
         */
        public final Holder<List<TreeNode>> childCache
                = new Holder<List<TreeNode>>();

        public TreeNode.Callback listener = null;

        public RangerNode(ApiImplContext session, EntityStore<BaseOrg> rangers,
                          EntityStore<BaseOrgMember> links,//人和组织的关系
                          EntityStore<BaseHumans> syncs, BaseOrg ranger) {
            this.session = session;
            this.rangers = rangers;
            this.links = links;
            this.syncs = syncs;
            this.ranger = ranger;
        }

        public static BaseOrg getRanger(RangerNode node) {
            return node.ranger;
        }

        @Override
        public boolean isLeaf() {
            return false;
        }

        /**
         * The first call on a new node runs refresh and its queries on the calling thread; later
         * calls use the cache until refresh runs again.
         */
        @Override
        public int getChildCount() {
            synchronized (childCache) {
                if (null == childCache.get())
                    refresh();
                return childCache.get().size();
            }
        }

        @Override
        public TreeNode getChild(int i) {
            synchronized (childCache) {
                if (null == childCache.get())
                    refresh();
                return childCache.get().get(i);
            }
        }

        @Override
        public void setCallback(TreeNode.Callback run) {
            listener = run;
        }

        /**
         * Both queries run before the lock is taken, although it is already held when called from
         * getChildCount or getChild. The callback is read once and run after the cache is
         * replaced, so listeners see the new children.
         */
        public void refresh() {
            List<SyncLeafNode> children = loadLeaves(this.ranger);
            List<BaseOrg> subRangers = loadChildRangers(this.ranger);

            synchronized (childCache) {
                List<TreeNode> treeNodes = new ArrayList<>();
                for (BaseOrg child : subRangers) {
                    // Child nodes get no callback here, so their later refreshes notify nobody
                    // until setCallback is called on them.
                    treeNodes.add(new RangerNode(session, rangers, links, syncs, child));
                }
                treeNodes.addAll(children);     // 还是将下级组织放在前面
                childCache.set(treeNodes);
            }

            TreeNode.Callback cb = listener;
            if (null != cb) {
                cb.run();
            }
        }

        //返回叶子节点列表
        private List<SyncLeafNode> loadLeaves(BaseOrg ranger) {
            List<SyncLeafNode> children = new ArrayList<>();
            Query request = session.getService(Query.class)
                    .and("assignTo", Query.Condition.Operator.EQ, ranger.syncId)
                    .orderBy("label", Query.Order.Direction.ASC);

            //组织和按组织分配的关系
            Iterator<BaseOrgMember> linkList = links.get(request);
            // Links are copied into a list first, so the iterator is used up before the per-member
            // findBy lookups start.
            List<BaseOrgMember> requestList = new ArrayList<>();
            while (linkList.hasNext()) {
                requestList.add(linkList.next());
            }

          for (BaseOrgMember link : requestList) {
               BaseHumans mPerson = syncs.findBy("syncId", link.getMemberUuid());
            // Links whose member cannot be found are dropped, so the child count can be smaller
            // than the number of links.
            if(mPerson !=null){
                children.add(new SyncLeafNode(mPerson, link));
            }
          }
            return children;
        }

        //返回子组织列表
        private List<BaseOrg> loadChildRangers(BaseOrg ranger) {
            // Example: face AB+1 gives levelStr 1 and countryCode AB, so the query below matches
            // faces like AB-%+2, one level down. Only the last character is parsed as the level,
            // and a null or empty face yields no children.
            String face = ranger.getFace();     // 末位为层级，'+'之前为地区前缀

            String levelStr = null;
            String countryCode = null;
            if (null != face && !"".equals(face)) {
                levelStr = face.substring(face.length() - 1);
                countryCode = face.substring(0, face.indexOf('+'));
            }

            int level = -1;
            if (null != levelStr) {
                level = Integer.parseInt(levelStr);
            }

            ArrayList<BaseOrg> result = new ArrayList<>();
            if (null == countryCode || -1 == level) {
                return result;
            }

            // % in LIKE matches any text, so each face starting with the prefix and a dash and
            // ending in + and the next level is returned, ordered by label.
            level++;
            Query request = session.getService(Query.class)
                    .and("face", Query.Condition.Operator.LIKE, countryCode+"-" + "%" + "+" + level)
                    .orderBy("label", Query.Order.Direction.ASC);
            Iterator<BaseOrg> parents = rangers.get(request);
            //顺着找下级的
            while (parents.hasNext()) {
                result.add(parents.next());
            }

            return result;
        }
    }

    public static class SyncLeafNode extends BaseTreeNode {
        public final BaseHumans sync;
        public final BaseOrgMember link;

        public SyncLeafNode(BaseHumans sync, BaseOrgMember link) {
            this.sync = sync;
            this.link = link;
        }

        /**
         * Leaves never refresh, so a callback set on them is discarded.
         */
        @Override
        public void setCallback(TreeNode.Callback run) {

        }

        @Override
        public boolean isLeaf() {
            return true;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public TreeNode getChild(int i) {
            return null;
        }

        public BaseHumans getSync() {
            return sync;
        }

        public BaseOrgMember getLink() {
            return link;
        }
    }

    /**
     * Posting moves the notification onto uiHandler's thread, since refresh and its callback may
     * run on whichever thread asked for the children.
     */
    public TreeNode.Callback dataListener = () -> notifyChanged();

    private void notifyChanged() {
        uiHandler.post(() -> notifyDataSetChanged());
    }

    /**
     *
     * @param view
     * @param mobile 显示名称
     * @param primaryTag 第一个电话号码
     * @param secondaryTag 第二个电话号码
     */
    public static void showCallDialog(View view,
                                      String mobile, String primaryTag,
                                      String secondaryTag) {

        // Null numbers become empty strings; an empty number gets no button but still appears,
        // blank, in the message.
        String primary = null != primaryTag ? primaryTag : "";
        String secondary
                = null != secondaryTag ? secondaryTag : "";

        Context ctx = view.getContext();
        // Both buttons share one intent, whose data is set only when a button is clicked, so it
        // dials the number of the button pressed.
        Intent intent = new Intent(Intent.ACTION_CALL);
        String primaryStr = ctx.getString(R.string.ContactPhone);
        String secondaryStr = ctx.getString(R.string.ContactVpmn);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setMessage(primaryStr + " " + primary
                + "\n" + secondaryStr + " " + secondary)
                .setTitle(
                        ctx.getString(R.string.ContactCall) + (null != mobile ? mobile : ""));
        if (!"".equals(primary)) {
            String primaryUri = StringUtils4.concat("tel:", primary);
            builder.setNegativeButton(primaryStr, (dialog,
                                                   wh) -> {
                        //设置行为动作
                        dialog.dismiss();
                        intent.setData(Uri.parse(primaryUri));
                        // Without CALL_PHONE permission the click only closes the dialog and no
                        // call is placed.
                        if (PackageManager.PERMISSION_GRANTED !=
                                PermissionChecker.checkPermission(ctx, android.Manifest.permission.CALL_PHONE)) {
                            return;
                        }
                        ctx.startActivity(intent);
                    }
            );
        }
        if (!"".equals(secondary)) {
            String secondaryUri = StringUtils4.concat("tel:", secondary);
            builder.setPositiveButton(secondaryStr,
                    (dialog, wh) -> {
                        dialog.dismiss();
                        intent.setData(Uri.parse(secondaryUri));
                        if (PackageManager.PERMISSION_GRANTED !=
                                PermissionChecker.checkPermission(ctx, android.Manifest.permission.CALL_PHONE)) {
                            return;
                        }
                        ctx.startActivity(intent);
                    });
        }
        android.app.AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Shows the same dialog, with the view passed last.
     */
    public static void showCallDialogAt(String mobile, String primaryTag,
                                         String secondaryTag, View view
                                         ) {

        showCallDialog(view, mobile, primaryTag, secondaryTag);
    }

}
