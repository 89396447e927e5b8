package com.dallalix.kdmoa.bean.bpm;

import com.seldavel.app.annotation.Jsonable;

/**
 * 流程节点按钮. toString gives the label.
 */
@Jsonable
public class BpmNodeButton {

	private String btnname;
	private int isnormaluse; // 1 放在底部
	private int operatortype; // 操作类型, -1 本地附件按钮
	private String position; // top 放在标题栏
	private String icon;
	private String url;

	public String getBtnname() {
		return btnname;
	}

	public void setBtnname(String btnname) {
		this.btnname = btnname;
	}

	public int getIsnormaluse() {
		return isnormaluse;
	}

	public void setIsnormaluse(int isnormaluse) {
		this.isnormaluse = isnormaluse;
	}

	public int getOperatortype() {
		return operatortype;
	}

	public void setOperatortype(int operatortype) {
		this.operatortype = operatortype;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return btnname;
	}
}
