/*
 * Record of flow figures, a plan name, an end time, a pay amount and a supplier. Some fields have
 * only a getter, some only a setter, and some have both.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class Package4GInformationBean implements Serializable {

    private double flow;
    private double flowTotal;
    private double flowUsed;
    /**
     * residueFlow and setMeal have setters but no getters, so a value written to them can be read
     * back only through serialization or reflection.
     */
    private double residueFlow;
    private String setMeal;
    private long endTime;
    /**
     * payAmount is a string, not a number, so any arithmetic needs parsing first.
     */
    private String payAmount;
    private String supplier;

    public double getFlow() {
        return flow;
    }

    public double getFlowTotal() {
        return flowTotal;
    }

    public void setFlowTotal(double flowTotal) {
        this.flowTotal = flowTotal;
    }

    public double getFlowUsed() {
        return flowUsed;
    }

    public void setFlowUsed(double flowUsed) {
        this.flowUsed = flowUsed;
    }

    public void setResidueFlow(double residueFlow) {
        this.residueFlow = residueFlow;
    }

    public void setSetMeal(String setMeal) {
        this.setMeal = setMeal;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }
}
