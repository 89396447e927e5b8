/*
 * Holds one chart point: a start date as text plus a total amount and a personal amount, both
 * doubles.
 */
package com.dallalix.kdmoa.bean.bpm;

public class ChartOthersItem {
    private String beginDate;
    /**
     * Double fields read 0.0 when never set. Binary floating point can round decimal money
     * amounts.
     */
    private double moneyTotal;
    private double moneyPersonal;

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public double getMoneyTotal() {
        return moneyTotal;
    }

    public void setMoneyTotal(double moneyTotal) {
        this.moneyTotal = moneyTotal;
    }

    public double getMoneyPersonal() {
        return moneyPersonal;
    }

    public void setMoneyPersonal(double moneyPersonal) {
        this.moneyPersonal = moneyPersonal;
    }
}
