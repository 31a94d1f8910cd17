/*
 * Groups payment methods under a code with an order value kept as text. The constructor starts
 * both strings and the list empty, so nothing is null until a setter passes null.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

public class PayGroup {
    private String groupCode;         // 分组编码
    private String methodOrder;       // 排序字段

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getMethodOrder() {
        return methodOrder;
    }

    public void setMethodOrder(String methodOrder) {
        this.methodOrder = methodOrder;
    }

    /**
     * Returns the stored list itself; edits made through it change this group.
     */
    public ArrayList<PayMethod> getMethods() {
        return methods;
    }

    public void setMethods(ArrayList<PayMethod> methods) {
        this.methods = methods;
    }

    private ArrayList<PayMethod> methods;   // 支付方式列表

    public PayGroup()
    {
        this.groupCode = "";
        this.methodOrder = "";
        this.methods= new ArrayList<PayMethod>();
    }
}
