/*
 * Holds the invoice fields as plain strings that are stored and read back unchanged. Each is null
 * until its setter runs, and nothing here checks that the fields fit the invoice type.
 */
package com.bravalio.platform.android.newpay.model;

/**
 * The invoice asked for with a bank order, sent by PurchaseRequest.recordInvoiceInfo.
 */
public class Invoice {
    /**
     * A free string; this class puts no limit on its values.
     */
    private String invoiceType;
    private String bankAccount;
    private String realName;
    private String address;
    private String areaCode;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
