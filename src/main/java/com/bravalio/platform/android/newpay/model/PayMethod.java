/*
 * Holds one payment method's identifiers, display text, default currency, trigger mode, sort value
 * and three lists: regions, quick amounts and gear info. Every setter stores the given value or
 * list as is, with no checks or copies. The constructor sets each string to empty, the order to 0
 * and each list to a new empty one, so a method left unset yields no nulls.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

/**
 * 支付方式类
 */
public class PayMethod {

    private String paymentUniqueId;  // 支付方式唯一标识
    private String payTypeId;        // 支付类型
    private String methodId;         // 支付方式ID
    private String methodCode;       // 支付方式编码
    private String methodName;       // 支付方式名称
    private String methodIcon;       // 支付方式图标
    private String methodDescription;// 支付方式描述
    private String defaultCurrency;  // 默认币种
    private String triggerMode;      // 触发模式
    /**
     * An int here, unlike the text order value in PayGroup; it is 0 after construction.
     */
    private int methodOrder; // 排序字段
    private ArrayList<PayRegion> payRegions;    // 区域
    private ArrayList<FixedAmount> fixedAmountList;         // 快捷金额列表
    private ArrayList<GearInfo> gearInfoList;         // 档位信息

    public String getPaymentUniqueId() {
        return paymentUniqueId;
    }

    public void setPaymentUniqueId(String paymentUniqueId) {
        this.paymentUniqueId = paymentUniqueId;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public String getMethodId() {
        return methodId;
    }

    public void setMethodId(String methodId) {
        this.methodId = methodId;
    }

    public String getMethodCode() {
        return methodCode;
    }

    public void setMethodCode(String methodCode) {
        this.methodCode = methodCode;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodIcon() {
        return methodIcon;
    }

    public void setMethodIcon(String methodIcon) {
        this.methodIcon = methodIcon;
    }

    public String getMethodDescription() {
        return methodDescription;
    }

    public void setMethodDescription(String methodDescription) {
        this.methodDescription = methodDescription;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getTriggerMode() {
        return triggerMode;
    }

    public void setTriggerMode(String triggerMode) {
        this.triggerMode = triggerMode;
    }

    public int getMethodOrder() {
        return methodOrder;
    }

    public void setMethodOrder(int methodOrder) {
        this.methodOrder = methodOrder;
    }

    /**
     * This accessor pair uses the name Region for the payRegions field; the returned list is the
     * stored one, so adding to it changes this method.
     */
    public ArrayList<PayRegion> getRegion() {
        return payRegions;
    }

    /**
     * Replaces the list reference; passing null makes getRegion return null.
     */
    public void setRegion(ArrayList<PayRegion> payRegions) {
        this.payRegions = payRegions;
    }

    /**
     * Like the other list getters, this gives back the live list rather than a copy.
     */
    public ArrayList<FixedAmount> getFixedAmountList() {
        return fixedAmountList;
    }

    public void setFixedAmountList(ArrayList<FixedAmount> fixedAmountList) {
        this.fixedAmountList = fixedAmountList;
    }

    public ArrayList<GearInfo> getGearInfoList() {
        return gearInfoList;
    }

    public void setGearInfoList(ArrayList<GearInfo> gearInfoList) {
        this.gearInfoList = gearInfoList;
    }





    /**
     * With these defaults, a caller can read any field or iterate any list of a method that was
     * never filled in without a null check.
     */
    public PayMethod()
    {
        this.paymentUniqueId = "";
        this.payTypeId = "";
        this.methodId = "";
        this.methodCode = "";
        this.methodName = "";
        this.methodIcon = "";
        this.methodDescription = "";
        this.defaultCurrency = "";
        this.triggerMode = "";
        this.methodOrder = 0;
        // Each list gets its own new instance, so two default methods never share a list.
        this.payRegions = new ArrayList<PayRegion>();
        this.fixedAmountList = new ArrayList<FixedAmount>();
        this.gearInfoList = new ArrayList<GearInfo>();
    }

}
