/*
 * Carries query values as strings: employee code, calendar, page index, page size and a type. It
 * has plain getters and setters and no validation.
 */
package com.dallalix.kdmoa.bean.attendance;

public class WQCond {
    private String empCode;
    private String calendar;
    private String pageIndex;
    /**
     * Page index and size are stored as text, so this object never checks that they are numeric.
     */
    private String size;
    /**
     * type is free text. No allowed values are defined or checked in this class.
     */
    private String type;

    public String getEmpCode() {
        return empCode;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
