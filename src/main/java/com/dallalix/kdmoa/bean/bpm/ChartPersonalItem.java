/*
 * Holds one chart point with a start date as text and a single money amount.
 */
package com.dallalix.kdmoa.bean.bpm;

public class ChartPersonalItem {
    private String beginDate;
    /**
     * This reads 0.0 if never set.
     */
    private double money;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
