/*
 * Shows a department and person tree as an indented checkbox list. The tree is flattened
 * depth-first, parents before children, into allsCache, which holds every node, and alls, which
 * holds the rows now shown; expanding, collapsing and level settings rebuild alls from allsCache.
 * Checking a box cascades to all descendants and updates ancestors. When the context is a
 * MultiUserSelectActivity, a background thread also resolves the checked nodes to users through
 * the DAOs and posts the distinct user count to the activity's handler.
 */
package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.MultiUserSelectActivity;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形组件带复选的listViewAdapter
 */
public class TreeAdapter extends BaseAdapter {
    /**
     * Every node in depth-first order, never filtered; selection and re-filtering read from it.
     */
    private List<Node> allsCache = new ArrayList<Node>();
    /**
     * Visible rows only; the positions used in getView and ExpandOrCollapse index this list.
     */
    private List<Node> alls = new ArrayList<Node>();
    /**
     * Static and so shared by all instances; it moves by one on each person toggle and is then
     * replaced by the worker's distinct user count.
     */
    public static int stelectedUsercount = 0;
    private Message msg;
    /**
     * Raised on each check change; a worker whose number is no longer current when it takes the
     * adapter lock returns without counting.
     */
    private volatile int selectGeneration = 0;
    /**
     * Refers to this adapter from inside anonymous classes and serves as the lock for the counting
     * workers.
     */
    private TreeAdapter oThis = this;

    private Context context;
    private MultiUserSelectActivity multiUserSelectActivity;

    private LayoutInflater lif;
    private boolean hasCheckBox = true;

    /**
     * Both stay -1 unless setExpandedCollapsedIcon is called, and getView tests only
     * collapsedIcon; while it is -1, every department row shows the closed icon even when
     * expanded.
     */
    private int expandedIcon = -1;// 展开折叠图标
    private int collapsedIcon = -1;// 展开折叠图标

    /**
     * Rebuilt on each getSelectedUsers call and keyed by id, so duplicate selections collapse into
     * one entry.
     */
    private Map<String, UserInfo> selectedUsersMap = null;
    private Map<String, DepartmentInfo> selectedDepartmentsMap = null;

    /**
     * 初始化并加入根节点下的所有节点
     * 
     * @param context
     * @param rootNode 根节点
     */
    public TreeAdapter(Context context, Node rootNode) {
        this.context = context;
        if (context instanceof MultiUserSelectActivity) {
            multiUserSelectActivity = (MultiUserSelectActivity) context;
        }
        lif = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addNode(rootNode);
    }

    /**
     * Inserts only the node's direct children, right after the node in both lists. The node is
     * searched from position onward in alls and then from that index onward in allsCache, because
     * a node's index among all nodes is never below its visible index. A node found at 4 with two
     * children puts them at 5 and 6.
     */
    public void notifyDataSetChangedByAddNode(Node node, int position) {
        int p = position;
        while (p < alls.size() && alls.get(p).getValue() != node.getValue())
            p++;
        int q = p;
        while (q < allsCache.size() && allsCache.get(q).getValue() != node.getValue())
            q++;

        for (int i = 1; i <= node.getChildren().size(); i++) {
            Node cN = node.getChildren().get(i - 1);
            Log.d("-------", "子节点" + (position + i) + "_" + cN.getText());
            alls.add(p + i, cN);
            allsCache.add(q + i, cN);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole tree with a new root and shows it expanded to level 1.
     */
    public void notifyDataSetChanged(Node rootNode) {
        Log.d("-------", "" + rootNode.getText());
        alls.clear();
        allsCache.clear();
        addNode(rootNode);
        // 展开列表
        setExpandLevel(1);
        notifyDataSetChanged();
    }

    /**
     * Pre-order recursion appends a node before its children, which keeps each subtree contiguous
     * right after its parent.
     */
    private void addNode(Node node) {
        alls.add(node);
        allsCache.add(node);
        if (!node.isLeaf()) {
            for (int i = 0; i < node.getChildren().size(); i++) {
                addNode(node.getChildren().get(i));
            }
        }
    }

    public void checkNodeState(Node node, boolean isChecked) {

        // This tests the state before the setChecked below: toggling a checked person lowers the
        // count and toggling an unchecked one raises it. The worker later overwrites this quick
        // count.
        if (node.getType() == 2) {// 选的一个人
            if (node.isChecked()) {
                --stelectedUsercount;
            } else {
                ++stelectedUsercount;
            }
        }

        // 选中节点，下部全选中
        node.setChecked(isChecked);
        checkChildNode(node, isChecked);

        // 选中节点，上部全选中
        checkParentNode(node, isChecked);

        // 读取选中用户
        if (null != multiUserSelectActivity) {
            // The checked nodes are copied on the calling thread before the worker starts, so the
            // worker reads this snapshot and not the live tree.
            final List<Node> selectedNodes = getSeletedNodes();
            final int generation = ++selectGeneration;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Holding the adapter lock stops two workers from rebuilding the selection
                    // maps at the same time.
                    synchronized (oThis) {
                        if (generation != selectGeneration) {
                            return;
                        }
                        getSelectedUsers(selectedNodes);
                        stelectedUsercount = selectedUsersMap.size();
                        Message msg = new Message();
                        msg.what = MultiUserSelectActivity.MESSAGE_ID_COUNTED;
                        msg.arg1 = stelectedUsercount;
                        multiUserSelectActivity.myMessageHander.sendMessage(msg);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Person nodes (type 2) are looked up with their value as a user id. Department nodes (type 1)
     * add the department and every user the DAO returns for its enterprise id and idx. Checking a
     * department also checks its person nodes, so the same user often arrives twice and the id key
     * counts it once: a checked department of three users yields three.
     */
    public void getSelectedUsers(List<Node> list) {
        Log.d("选的数量", "" + list.size());
        // 读取选中用户
        selectedUsersMap = new HashMap<String, UserInfo>();
        selectedDepartmentsMap = new HashMap<String, DepartmentInfo>();

        for (Node node : list) {
            if (node.getType() == 2) {// 选的一个人
                UserInfo u = UserInfoDao.getInstance(context).getRecordById(node.getValue());
                selectedUsersMap.put(u.getId(), u);
            } else if (node.getType() == 1) {
                DepartmentInfo d = DepartmentInfoDao.getInstance(context).getRecordById(node.getValue());
                selectedDepartmentsMap.put(d.getId(), d);

                List<UserInfo> uList = UserInfoDao.getInstance(context).getRecordByParentDepartmentIdx(d.getEnterpriseId(), d.getIdx(), false);
                for (UserInfo u : uList) {
                    selectedUsersMap.put(u.getId(), u);
                }
            }
        }
    }

    /**
     * 选中或取消节点下所有子节点
     */
    private void checkChildNode(Node node, boolean isChecked) {
        for (int i = 0; i < node.getChildren().size(); i++) {
            node.getChildren().get(i).setChecked(isChecked);
            checkChildNode(node.getChildren().get(i), isChecked);
            Log.d("下" + node.getChildren().get(i).getText(), isChecked + "共" + stelectedUsercount + "人");
        }
    }

    /**
     * 当选中节点，则该节点上部全选中,父节点对应树的上部
     */
    private void checkParentNode(Node node, boolean isChecked) {
        // Checking marks the parent only when all of its children are checked, while unchecking
        // always clears it. The walk continues to the root either way, so checking child A while
        // sibling B is unchecked leaves the parent unchecked, and the same test then fails at each
        // higher level.
        if (!node.isRoot()) {
            if (isChecked) {
                int i = 0;
                for (i = 0; i < node.getParent().getChildren().size(); i++) {
                    Node n = node.getParent().getChildren().get(i);
                    if (!n.isChecked()) {
                        break;
                    }
                }
                if (i == node.getParent().getChildren().size()) {
                    Log.d("上" + node.getParent().getText(), "true");
                    node.getParent().setChecked(true);
                } else {
                    Log.d("上" + node.getParent().getText(), "false");
                }
            } else {
                Log.d("上" + node.getParent().getText(), "false");
                node.getParent().setChecked(false);
            }
            checkParentNode(node.getParent(), isChecked);
        }
    }

    /**
     * 获得所有选中节点
     */
    public List<Node> getSeletedNodes() {
        // Scans allsCache in tree order, so checked nodes hidden under collapsed parents are
        // included.
        List<Node> nodes = new ArrayList<Node>();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            if (n.isChecked()) {
                nodes.add(n);
            }
        }
        return nodes;
    }

    // 刷新列表
    private void filterNode() {
        // Keeps the root and every node whose isParentCollapsed() is false, in the same order.
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            if (!n.isParentCollapsed() || n.isRoot()) {
                alls.add(n);
            }
        }
    }

    /**
     * 显示checkBox
     */
    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    /**
     * 设置折叠图标
     */
    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    /**
     * 按树形结构级别展开列表
     * 
     * @param level
     */
    public void setExpandLevel(int level) {
        // Nodes above the level are marked expanded, nodes at the level are shown collapsed, and
        // deeper nodes are left out. With level 1, level-0 nodes expand, level-1 nodes show
        // collapsed and level-2 nodes are hidden.
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            Node n = allsCache.get(i);
            if (n.getLevel() <= level) {
                if (n.getLevel() < level) {
                    n.setExpanded(true);
                } else {
                    n.setExpanded(false);
                }
                alls.add(n);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * 展开或收缩
     * 
     * @param position
     */
    public void ExpandOrCollapse(int position) {
    	Log.d("按照位置找", position+"_"+alls.get(position).getText());
        Node n = alls.get(position);
        
        if (n != null) {// 排除无子项的节点
            // Only nodes with children toggle. The visible list is then rebuilt from allsCache, so
            // the positions of later rows shift.
            if (!n.isLeaf()) {
                n.setExpanded(!n.isExpanded());
                filterNode();
                this.notifyDataSetChanged();
                
            }
        }
    }

    @Override
    public int getCount() {
        return alls.size();
    }

    @Override
    public Object getItem(int position) {
        return alls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Node n = alls.get(position);
        TreeAdapter.ViewHolder holder;
        // The checkbox listener is created once per inflated row and reads its node from the
        // checkbox tag. Each bind resets that tag, so a recycled row acts on the node it currently
        // shows. Without a checkbox, chbSelect stays null and is never touched.
        if (view == null) {
            view = lif.inflate(R.layout.listview_item_tree, null);
            holder = new TreeAdapter.ViewHolder();
            if (hasCheckBox) {
                holder.chbSelect = (CheckBox) view.findViewById(R.id.chbSelect);
                holder.chbSelect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Node n = (Node) v.getTag();
                        checkNodeState(n, ((CheckBox) v).isChecked());
                        // Redraws the rows so that cascaded parent and child states appear, then
                        // tells the activity that counting has begun; the worker sends the result
                        // later.
                        oThis.notifyDataSetChanged();
                        if (null != multiUserSelectActivity) {
                            Message msg = new Message();
                            msg.what = MultiUserSelectActivity.MESSAGE_ID_COUNTING;
                            multiUserSelectActivity.myMessageHander.sendMessage(msg);
                        }
                    }
                });
            }

            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_Tree_Title);
            holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
            holder.tvSubTitle = (TextView) view.findViewById(R.id.tv_Tree_SubTitle);
            holder.tvAfterTitle = (TextView) view.findViewById(R.id.tv_Tree_afterTitle);

            view.setTag(holder);
        } else {
            holder = (TreeAdapter.ViewHolder) view.getTag();
        }

        if (n != null) {
            if (view != null && n.isRoot()) {// 跟节点背景
                view.setBackgroundResource(R.color.navibydepartment_compay_bg);
            } else {
                view.setBackgroundResource(R.drawable.user_info_selector);
            }
            if (hasCheckBox) {
                holder.chbSelect.setTag(n);
                holder.chbSelect.setChecked(n.isChecked());
                holder.chbSelect.setVisibility(View.VISIBLE);
            }

            /** 左边头像管理 */
            if (n.getIcon() == -1) {
                holder.ivIcon.setVisibility(View.GONE);
            } else {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.ivIcon.setImageResource(n.getIcon());
            }

            // 节点类型 2:个人节点 其他:部门节点
            holder.tvTitle.setText(n.getText());
            TypeFaceUtil.setDefaultTypeFace(context, holder.tvTitle);
            if (n.getType() == 2) {
                // 个人
                holder.ivExEc.setVisibility(View.VISIBLE);
                holder.ivExEc.setImageResource(R.drawable.tree_close_grey);
                holder.tvSubTitle.setVisibility(View.VISIBLE);
                holder.tvSubTitle.setText(n.getText2());
                holder.tvAfterTitle.setVisibility(View.VISIBLE);
                holder.tvAfterTitle.setText(n.getText3());
                TypeFaceUtil.setDefaultTypeFace(context, holder.tvAfterTitle);

                // 设置头像 参数是获得自身的唯一id的方法获取到传入
                holder.ivIcon.setTag(n.getValue());
                // The tag is set first, then the default picture, then setUserImage, so the view
                // is keyed to this person before a picture is requested.
                holder.ivIcon.setImageResource(R.drawable.icon_user);
                FileUtil.setUserImage(context, holder.ivIcon, n.getValue(), n.getText4(), true);

            } else {
                holder.ivExEc.setVisibility(View.VISIBLE);
                if ((collapsedIcon != -1) && n.isExpanded()) {
                    holder.ivExEc.setImageResource(R.drawable.tree_open_red);
                } else {
                    holder.ivExEc.setImageResource(R.drawable.tree_close_red);
                }

                holder.tvAfterTitle.setText("");
                holder.tvAfterTitle.setVisibility(View.GONE);
                holder.tvSubTitle.setText("");
                holder.tvSubTitle.setVisibility(View.GONE);

                // 以自身的唯一id作为标识
                holder.ivIcon.setTag(n.getValue());

            }

            // Indents by 35 pixels per level, so a level-2 node gets 70.
            view.setPadding(n.getLevel() * 35, 3, 3, 3);
        }
        return view;
    }

    public class ViewHolder {
        CheckBox chbSelect;
        ImageView ivIcon;
        TextView tvTitle;
        ImageView ivExEc;
        TextView tvSubTitle;
        TextView tvAfterTitle;
    }
}
