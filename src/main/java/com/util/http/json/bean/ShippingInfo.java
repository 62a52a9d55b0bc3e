/*
 * Carries shipment details as three strings: a KDCode, an express name and a shipping number. It
 * has plain getters and setters with no checks, so unset fields stay null.
 */
package com.util.http.json.bean;

/**
 * 物流信息实体
 */
public class ShippingInfo {
    private String KDCode;
    private String ExpressName;
    private String ShippingNo;

    public String getKDCode() {
        return KDCode;
    }

    public void setKDCode(String KDCode) {
        this.KDCode = KDCode;
    }

    public String getExpressName() {
        return ExpressName;
    }

    public void setExpressName(String expressName) {
        ExpressName = expressName;
    }

    public String getShippingNo() {
        return ShippingNo;
    }

    public void setShippingNo(String shippingNo) {
        ShippingNo = shippingNo;
    }
}
