/*
 * Read-only record of an iccid, three double amounts (total, flow, residueFlow) and setMeal,
 * supplier and status strings.
 */
package com.talleto.iot.camera.bean;

import java.io.Serializable;

public class FlowcardInformationBean implements Serializable {

    private String iccid;
    private double total;
    private double flow;
    /**
     * Each double is a separate field; nothing here keeps residueFlow equal to total minus flow.
     */
    private double residueFlow;
    private String setMeal;
    private String supplier;
    private String status;

    public String getIccid() {
        return iccid;
    }

    public double getTotal() {
        return total;
    }

    public double getFlow() {
        return flow;
    }

    public double getResidueFlow() {
        return residueFlow;
    }

    public String getSetMeal() {
        return setMeal;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getStatus() {
        return status;
    }
}
