/*
 * Wraps one outletType string as a value whose equality and hash depend only on that string.
 */
package com.seltarix.icm.nczyxy.entity.resp;

import java.io.Serializable;

public class OutletType implements Serializable {
    private String outletType;
    public String getOutletType() {
        return outletType;
    }
    public void setOutletType(String outletType) {
        this.outletType = outletType;
    }
    @Override
    public boolean equals(Object o) {
        // Two instances whose outletType is null compare equal.
        return o instanceof OutletType && java.util.Objects.equals(outletType, ((OutletType) o).outletType);
    }
    @Override
    public int hashCode() {
        // Gives 0 when outletType is null.
        return java.util.Objects.hashCode(outletType);
    }
}
