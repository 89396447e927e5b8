/*
 * Holds one switch setting tied to a user: an id, a switch code, the user's name and id, and an
 * is_open value. Each is stored and returned through a plain getter and setter with no checks.
 */
package com.dallalix.kdmoa.bean.attendance;

public class KSwitchConfig {
    private Integer id    ;
    private String switch_scode;
    private String user   ;
    /**
     * This is a boxed Integer, so it stays null until set. This class defines no value meaning
     * "open".
     */
    private Integer is_open;
    /**
     * This is a boxed Long, so it is null rather than 0 until set.
     */
    private Long user_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSwitch_scode() {
        return switch_scode;
    }

    public void setSwitch_scode(String switch_scode) {
        this.switch_scode = switch_scode;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getIs_open() {
        return is_open;
    }

    public void setIs_open(Integer is_open) {
        this.is_open = is_open;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }
}
