/*
 * Pairs a left and a right NewLayoutRowHalf into one row; either half stays null until its setter
 * runs, and each is read independently.
 */
package com.dallalix.kdmoa.bean.widget;

public class NewLayoutRow {
	private NewLayoutRowHalf left;
	private NewLayoutRowHalf right;
	public NewLayoutRowHalf getLeft() {
		return left;
	}
	public void setLeft(NewLayoutRowHalf left) {
		this.left = left;
	}
	public NewLayoutRowHalf getRight() {
		return right;
	}
	public void setRight(NewLayoutRowHalf right) {
		this.right = right;
	}
}
