/*
 * Renders a tree of TreeNode objects in an expandable list by nesting a new ExpandableListView
 * inside every non-leaf child row. Top-level nodes become groups drawn as single-line labels; leaf
 * children become contact rows whose tap calls PatrolTreeAdapter.showCallDialogAt, and each
 * non-leaf child gets a one-group nested list backed by a new PatrolTreeAdapter holding only that
 * node. Heights are set by hand from the expansion flags on the nodes: expanding or collapsing a
 * nested group resizes that list, then re-measures every list in expandableListViews. The view
 * code casts to PatrolTreeAdapter and its node types.
 */
package com.dranotix.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.BaseOrgMember;
import com.rallatra.patrol.PatrolTreeAdapter;
import com.dranotix.android.patrol.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractTreeAdapter extends BaseExpandableListAdapter {

    /**
     * Keeps the expansion flag in a public field; subclasses supply the children, the leaf test
     * and setCallback.
     */
    public abstract static class BaseTreeNode implements TreeNode {
        public boolean expanded = false;
        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
        @Override
        public boolean isExpanded() {
            return expanded;
        }
    }
    /**
     * Node contract the adapter reads: children by index, whether to render as a plain row, and a
     * mutable expansion flag that the height code relies on.
     */
    public interface TreeNode {
        int getChildCount();
        TreeNode getChild(int pos);

        /**
         * 是否叶子节点。是要显示为普通列表的节点
         */
        boolean isLeaf();

        /**
         * 是否显示时展开
         */
        boolean isExpanded();
        void setExpanded(boolean expand);
        /**
         * getChildView passes the outer adapter's dataListener here for each non-leaf child it
         * renders.
         */
        void setCallback(Callback callback);
        interface Callback {
            void run();
        }
    }
    /**
     * Handles an expand in a nested list: the flag is set first because computeNodeHeight and
     * getExpandedHeight read it, then the nested list takes its node's full height and every list
     * registered on this adapter is re-measured so outer rows grow to fit.
     */
    private void onGroupExpand(final AbstractTreeAdapter treeAdapter, final ExpandableListView expandableListView, final int groupPosition) {
        TreeNode node = treeAdapter.nodes.get(groupPosition);
        node.setExpanded(true);
        expandableListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,treeAdapter.computeNodeHeight(node)));
        for (ExpandableListView e : expandableListViews) {
            e.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,e.getExpandedHeight()));
        }
    }
    /**
     * Sums pixel heights recursively: 106 for the node itself, 96 per collapsed child, and the
     * child's own total per expanded child. Example: a node with two collapsed children and one
     * expanded child that has two collapsed children gives 106 + 96 + 96 + (106 + 96 + 96) = 596.
     */
    public int computeNodeHeight(TreeNode node) {
        int initialH = 48 + 48 + 10;
        for (int i=0;i<node.getChildCount();i++) {
            TreeNode child = node.getChild(i);
            if (child.isExpanded()) {
                initialH += computeNodeHeight(child);
            } else {
                initialH += 48 + 48;
            }
        }
        return initialH;
    }
    /**
     * Mirror of onGroupExpand: clears the flag, shrinks the nested list to one 96-pixel row, then
     * re-measures every registered list.
     */
    private void onGroupCollapse(final AbstractTreeAdapter treeAdapter, final ExpandableListView expandableListView,final int groupPosition) {
        TreeNode node = treeAdapter.nodes.get(groupPosition);
        node.setExpanded(false);
        expandableListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,48 + 48));
        for (ExpandableListView e : expandableListViews) {
            e.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,e.getExpandedHeight()));
        }
    }

    /**
     * An ExpandableListView that remembers its tree adapter so it can report its own height from
     * the adapter's node flags.
     */
    public static class ExpandableListView extends android.widget.ExpandableListView {
        public AbstractTreeAdapter treeAdapter = null;
        public OnGroupExpandListener groupExpandListener;

        public ExpandableListView(Context context) {
            super(context);
        }

        public ExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
        
        /**
         * Adds 96 for each collapsed top-level node and computeNodeHeight for each expanded one;
         * returns 0 with no adapter. Two groups, one collapsed and one expanded with two collapsed
         * children, give 96 + 298 = 394.
         */
        public int getExpandedHeight() {
        	int r = 0;
        	if (treeAdapter!=null) {
        	for (TreeNode node : treeAdapter.nodes) {
        		if (node.isExpanded()) {
        			r += treeAdapter.computeNodeHeight(node);
                } else {
                    r += 48 + 48;
                }
            }
        	}
        	return r;
        }
        
        /**
         * Overload, not override: it is chosen only when the argument's static type is
         * AbstractTreeAdapter, and only then is this list tracked and resized. Each call appends
         * to the adapter's list without checking for duplicates.
         */
        public void setAdapter(AbstractTreeAdapter adapter) {
            treeAdapter = adapter;
            treeAdapter.expandableListViews.add(this);
            super.setAdapter(adapter);
        }

        public OnGroupExpandListener getOnGroupExpandListener() {
            return groupExpandListener;
        }

        @Override
        public void setOnGroupClickListener(OnGroupClickListener l) {
            super.setOnGroupClickListener(l);
        }

        /**
         * Keeps the listener so getOnGroupExpandListener can return it.
         */
        @Override
        public void setOnGroupExpandListener(OnGroupExpandListener groupExpandListener) {
            this.groupExpandListener = groupExpandListener;
            super.setOnGroupExpandListener(groupExpandListener);
        }
    }

    /**
     * Lists displaying this adapter; onGroupExpand and onGroupCollapse resize each one.
     */
    public List<ExpandableListView> expandableListViews = new LinkedList<ExpandableListView>();
    /**
     * Top-level groups; a group position is an index into this list.
     */
    public List<TreeNode> nodes = new ArrayList<TreeNode>();
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return nodes.get(groupPosition).getChild(childPosition);
    }
    @Override
    public long getChildId(int groupId, int childId) {
        return childId;
    }
    /**
     * Builds a new row on every call and never reuses convertView: leaf children become contact
     * rows, other children a nested list that renders the child as its single group.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TreeNode node = nodes.get(groupPosition).getChild(childPosition);
        if (node.isLeaf()) {
            PatrolTreeAdapter.SyncLeafNode leaf = (PatrolTreeAdapter.SyncLeafNode) node;
            Context context = parent.getContext();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 + 48);
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_list_item,parent,false);
            convertView.setLayoutParams(params);
            LinearLayout contactsLayout = (LinearLayout)convertView.findViewById(R.id.contactsLayout);
            TextView mycontacts_forester = (TextView)convertView.findViewById(R.id.mycontacts_forester);
            TextView mycontacts_phone = (TextView)convertView.findViewById(R.id.mycontacts_phone);
            TextView mycontacts_extension = (TextView)convertView.findViewById(R.id.mycontacts_extension);

            // These stay empty when the leaf has neither a linked member nor a synced human.
            String _forester = "";
            String _phone = "";
            String _extension = "";
            BaseOrgMember member = leaf.getLink();
            BaseHumans human = leaf.getSync();
            // The linked member wins; a synced human supplies its label and id number and leaves
            // the extension empty.
            if (member != null) {
                _forester = member.memberName;
                _phone = member.getMobile();
                _extension = member.getOrgCode();
            } else if (human != null) {
                _forester = human.label;
                _phone = human.getIdNumber();
            }
            // Final copies for the click lambda, which cannot capture the reassigned locals.
            final String finalForester = _forester;
            final String finalPhone = _phone;
            final String finalExtension = _extension;
            contactsLayout.setOnClickListener(v -> {
                PatrolTreeAdapter.showCallDialogAt(finalForester,finalPhone,finalExtension,v);
            });
            // Null values show as empty text; the dialog still receives them unchanged.
            mycontacts_forester.setText(_forester == null ? "" : _forester);
            mycontacts_phone.setText(_phone == null ? "" : _phone);
            mycontacts_extension.setText(_extension == null ? "" : _extension);
            mycontacts_forester.setPadding(48 + 18,0,0,0);

        } else {
            final Context context = parent.getContext();
            final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 + 48);
            // A fresh list starts one collapsed row tall; the expand handler resizes it later.
            ExpandableListView nestedList = new ExpandableListView(context);
            nestedList.setLayoutParams(params);
            PatrolTreeAdapter patrolAdapter = (PatrolTreeAdapter) this;
            // The new adapter shares this adapter's rangers, syncs and patrolSession, so the
            // node's own non-leaf children are drawn by further nesting.
            final AbstractTreeAdapter treeAdapter=new PatrolTreeAdapter(patrolAdapter.rangers, patrolAdapter.syncs, patrolAdapter.patrolSession);
            // 赋值给树节点。
            node.setCallback(patrolAdapter.dataListener);
            if (node.isLeaf()) {
                throw new IllegalArgumentException("Item could not be leaf.");
            }
            // The new adapter's only group is this node, which is why expandGroup(0) is enough
            // below.
            treeAdapter.nodes.add(node);
            nestedList.setAdapter(treeAdapter);

            // The nested list's expand and collapse events run this outer adapter's handlers,
            // which resize the nested list and then every list registered here.
            nestedList.setOnGroupExpandListener(nestedGroup -> AbstractTreeAdapter.this.onGroupExpand(treeAdapter, nestedList, nestedGroup));
            nestedList.setOnGroupCollapseListener(nestedGroup -> AbstractTreeAdapter.this.onGroupCollapse(treeAdapter, nestedList, nestedGroup));
            // Indents by 66 pixels, the same offset as the leaf and group labels.
            nestedList.setPadding(48 + 18,0,0,0);
            // The list is rebuilt on each bind, so the stored flag restores the open state;
            // expandGroup fires the expand listener set above, which applies the height.
            if (node.isExpanded()) {
                nestedList.expandGroup(0); // 只有一个分组
            }
            return nestedList;
        }
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return nodes.get(groupPosition);
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return nodes.get(groupPosition).getChildCount();
    }
    @Override
    public int getGroupCount() {
        return nodes.size();
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    
    /**
     * Draws each group as a plain single-line TextView one collapsed row (96 pixels) tall,
     * indented 66 pixels, showing the ranger's label or empty text when any step is null.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PatrolTreeAdapter.RangerNode ranger = (PatrolTreeAdapter.RangerNode) nodes.get(groupPosition);
        Context context = parent.getContext();
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48 + 48);
        TextView tv = new TextView(context);
        tv.setLayoutParams(params);

        tv.setSingleLine(true);
        tv.setMaxLines(1);
        tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv.setText(ranger != null && ranger.getRanger(ranger) != null && ranger.getRanger(ranger).label != null ? ranger.getRanger(ranger).label : "");
        tv.setPadding(48 + 18,0,0,0);
        return tv;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
