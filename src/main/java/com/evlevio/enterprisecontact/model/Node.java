package com.evlevio.enterprisecontact.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点（部门、分组或人员），供TreeAdapter使用
 * type 1:部门/分组节点 2:人员节点
 */
public class Node {
	private Node parent = null;
	private List<Node> children = new ArrayList<Node>();
	private String text;// 显示的文字
	private String text2;// 副标题（电话）
	private String text3;// 后置标题（职务）
	private String text4;// 头像图片名
	private String value;// 节点的值（编号）
	private int type;
	private int icon = -1;// 图标，-1为无图标
	private boolean isChecked = false;
	private boolean isExpanded = true;

	public Node(String text, String value, int type) {
		this.text = text;
		this.value = value;
		this.type = type;
	}

	public Node(String text, String text2, String text3, String text4, String value, int type) {
		this(text, value, type);
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public Node getParent() {
		return parent;
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}

	public String getText3() {
		return text3;
	}

	public String getText4() {
		return text4;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * 添加子节点
	 */
	public void add(Node node) {
		if (!children.contains(node)) {
			node.setParent(this);
			children.add(node);
		}
	}

	/**
	 * 清除所有子节点
	 */
	public void clear() {
		children.clear();
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 节点级别，根节点为0
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 是否有祖先节点处于折叠状态
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		if (!parent.isExpanded()) {
			return true;
		}
		return parent.isParentCollapsed();
	}
}
