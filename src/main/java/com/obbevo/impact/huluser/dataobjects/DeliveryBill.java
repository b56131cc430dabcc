/*
 * Holds one delivery bill: delivered, returned and collected amounts, payment type, the SKUs on
 * the bill, collection and delivery outcome ids with their names and sequence numbers, and two int
 * flags. Apart from plain accessors, getSkus creates the SKU list the first time it is read, and
 * getOriginalDeliveryAmount totals the SKUs' bill values. The stored deliveryAmount is set
 * separately and is never recomputed from the SKUs.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DeliveryBill {

    private BigDecimal deliveryAmount;
    private BigDecimal returnAmount;
    private BigDecimal collectionAmount;
    private String paymentType;
    private ArrayList<DeliverySKU> skus;
    private int outcomeid_collection;
    private int outcomeid_delivery;
    private String outcome_collection;
    private int outcome_collection_seq;
    private String outcome_delivery;
    private int outcome_delivery_seq;
    private int donotsend;
    private int actflg;

    public BigDecimal getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(BigDecimal deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public BigDecimal getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(BigDecimal returnAmount) {
        this.returnAmount = returnAmount;
    }

    public BigDecimal getCollectionAmount() {
        return collectionAmount;
    }

    public void setCollectionAmount(BigDecimal collectionAmount) {
        this.collectionAmount = collectionAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public ArrayList<DeliverySKU> getSkus() {
        // Creates and stores an empty list when none is set, so this getter never returns null and
        // items added to the returned list stay on the bill. Passing null to setSkus puts it back
        // into this lazy state.
        if (skus == null) {
            skus = new ArrayList<DeliverySKU>();
        }
        return skus;
    }

    public void setSkus(ArrayList<DeliverySKU> skus) {
        this.skus = skus;
    }

    /**
     * Sums each SKU's bill value as a BigDecimal, so bill values of 120 and 80 give 200. It reads
     * the field directly rather than through getSkus, so it creates no list. A null or empty list
     * yields 0, and a null entry in the list throws NullPointerException.
     */
    public BigDecimal getOriginalDeliveryAmount() {
        if (skus != null) {
            if (skus.size() != 0) {
                BigDecimal amount = new BigDecimal(0);
                for (DeliverySKU sku : skus) {
                    amount = amount.add(new BigDecimal(sku.getBill_value()));
                }
                return amount;
            } else {
                return new BigDecimal(0);
            }
        } else {
            return new BigDecimal(0);
        }
    }

    public int getOutcomeid_collection() {
        return outcomeid_collection;
    }

    public void setOutcomeid_collection(int outcomeid_collection) {
        this.outcomeid_collection = outcomeid_collection;
    }

    public int getOutcomeid_delivery() {
        return outcomeid_delivery;
    }

    public void setOutcomeid_delivery(int outcomeid_delivery) {
        this.outcomeid_delivery = outcomeid_delivery;
    }

    public String getOutcome_collection() {
        return outcome_collection;
    }

    public void setOutcome_collection(String outcome_collection) {
        this.outcome_collection = outcome_collection;
    }

    public String getOutcome_delivery() {
        return outcome_delivery;
    }

    public void setOutcome_delivery(String outcome_delivery) {
        this.outcome_delivery = outcome_delivery;
    }

    public int getOutcome_delivery_seq() {
        return outcome_delivery_seq;
    }

    public void setOutcome_delivery_seq(int outcome_delivery_seq) {
        this.outcome_delivery_seq = outcome_delivery_seq;
    }

    public int getOutcome_collection_seq() {
        return outcome_collection_seq;
    }

    public void setOutcome_collection_seq(int outcome_collection_seq) {
        this.outcome_collection_seq = outcome_collection_seq;
    }

    public int getDonotsend() {
        return donotsend;
    }

    public void setDonotsend(int donotsend) {
        this.donotsend = donotsend;
    }

    public int getActflg() {
        return actflg;
    }

    public void setActflg(int actflg) {
        this.actflg = actflg;
    }
}
