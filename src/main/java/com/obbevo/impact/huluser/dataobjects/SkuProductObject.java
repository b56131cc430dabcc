package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;

/**
 * One SKU to verify by barcode. Gson fills it from "skuproducts" and writes it back, so the JSON
 * keys are the field names. btnFlag is 1 once the product has been scanned, and barcode then holds
 * the scanned text.
 */
public class SkuProductObject implements Serializable {

    private int skuid;
    private String skuname;
    private int btnFlag;
    private String barcode;

    public String getSkuname() {
        return skuname;
    }

    public int getBtnFlag() {
        return btnFlag;
    }

    public void setBtnFlag(int btnFlag) {
        this.btnFlag = btnFlag;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public String toString() {
        return "SkuProductObject{" +
                "skuid=" + skuid +
                ", skuname='" + skuname + '\'' +
                ", btnFlag=" + btnFlag +
                ", barcode='" + barcode + '\'' +
                '}';
    }
}
