/*
 * Holds one menu configuration entry as a mutable bean: an Integer id plus eight String values, in
 * plain get/set pairs with no validation.
 */
package com.dallalix.kdmoa.bean.menuconfig;

public class MenuConfig {
    /**
     * This is an Integer rather than an int, so an entry without an assigned id reports null
     * instead of 0.
     */
    private Integer id;
    private String target;
    private String gridName;
    private String iconSrc;
    /**
     * The level fields are Strings as spelled (parentLenvel, currentLenvel), so any ordering or
     * matching on them is textual: compared as Strings, "10" sorts before "9".
     */
    private String parentLenvel;
    
    private String currentLenvel;
    /**
     * havaChildren and isDisplay are text too, not booleans, and nothing here restricts their
     * values.
     */
    private String havaChildren;
    private String isDisplay;
    private String classTitle;
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getGridName() {
		return gridName;
	}
	public void setGridName(String gridName) {
		this.gridName = gridName;
	}
	public String getIconSrc() {
		return iconSrc;
	}
	public void setIconSrc(String iconSrc) {
		this.iconSrc = iconSrc;
	}
	public String getParentLenvel() {
		return parentLenvel;
	}
	public void setParentLenvel(String parentLenvel) {
		this.parentLenvel = parentLenvel;
	}
	public String getCurrentLenvel() {
		return currentLenvel;
	}
	public void setCurrentLenvel(String currentLenvel) {
		this.currentLenvel = currentLenvel;
	}
	public String getHavaChildren() {
		return havaChildren;
	}
	public void setHavaChildren(String havaChildren) {
		this.havaChildren = havaChildren;
	}
	public String getIsDisplay() {
		return isDisplay;
	}
	public void setIsDisplay(String isDisplay) {
		this.isDisplay = isDisplay;
	}
	public String getClassTitle() {
		return classTitle;
	}
	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}
    
}
