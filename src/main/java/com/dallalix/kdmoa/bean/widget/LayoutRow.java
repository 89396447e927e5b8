/*
 * Holds one two-column layout row as a left and a right LayoutRowHalf, each set and read on its
 * own through plain accessors.
 */
package com.dallalix.kdmoa.bean.widget;

public class LayoutRow {
	private LayoutRowHalf left;
	private LayoutRowHalf right;
	public LayoutRowHalf getLeft() {
		return left;
	}
	public void setLeft(LayoutRowHalf left) {
		this.left = left;
	}
	public LayoutRowHalf getRight() {
		return right;
	}
	public void setRight(LayoutRowHalf right) {
		this.right = right;
	}
}
