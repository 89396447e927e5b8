/*
 * Describes one grid or menu entry: its name, icon, target, flags, order, parent link, path, child
 * and display markers, class title and sn. compareTo orders instances by seq alone, ascending.
 * toString prints every field. The other members are plain getters and setters with no checks.
 */
package com.dallalix.kdmoa.bean.common;

public class AppGrid implements Comparable<AppGrid>{

    private Long id       ;        //id
    private String gridName    ;        //目录名称
    private String iconSrc     ;        //图标路径
    private String target      ;        //跳转方式
    private boolean isSticky   ;        //是否默认
    private boolean isUserSelect;        //是否用户选择
    /**
     * seq is the only sort key; a smaller value comes first when a list of these is sorted.
     */
    private int seq      ;        //顺序
    private Long parentId   ;        //父类ID
    private String path       ;        //路径
    /**
     * This is stored as a string, not a boolean. Its accepted values are not defined in this
     * class.
     */
    private String havaChildren   ;        //是否有下级
    /**
     * This is a string flag, so test it with equals rather than ==.
     */
    private String isDisplay    ;        //是否显示(0：开启,1：隐藏)
    private String classTitle ;
    /**
     * sn is separate from seq, and compareTo never reads it.
     */
    private Integer sn  ;

    public String getHavaChildren() {
        return havaChildren;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getSn() {
        return sn;
    }

    public void setSn(Integer sn) {
        this.sn = sn;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isSticky() {
        return isSticky;
    }

    /**
     * The boolean field is named isSticky but its accessors are isSticky/setSticky; the same
     * pattern holds for isUserSelect.
     */
    public void setSticky(boolean sticky) {
        isSticky = sticky;
    }

    public boolean isUserSelect() {
        return isUserSelect;
    }

    public void setUserSelect(boolean userSelect) {
        isUserSelect = userSelect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // String fields print in single quotes while numbers and booleans do not, and null fields
        // print as null.
        return "AppGrid{" +
                "id=" + id +
                ", gridName='" + gridName + '\'' +
                ", iconSrc='" + iconSrc + '\'' +
                ", target='" + target + '\'' +
                ", isSticky=" + isSticky +
                ", isUserSelect=" + isUserSelect +
                ", seq=" + seq +
                ", parentId=" + parentId +
                ", path='" + path + '\'' +
                ", havaChildren='" + havaChildren + '\'' +
                ", isDisplay='" + isDisplay + '\'' +
                ", classTitle='" + classTitle + '\'' +
                ", sn=" + sn +
                '}';
    }

    @Override
    public int compareTo(AppGrid another) {
        // Returns -1, 0 or 1 from seq alone: seq 2 against 5 gives -1, and 5 against 5 gives 0.
        // Entries with equal seq but different ids compare as 0, so a TreeSet keeps only one of
        // them, while Collections.sort, which is stable, keeps their input order.
        return this.getSeq()<another.getSeq() ? -1 : (this.getSeq()==another.getSeq() ? 0:1);
    }
}
