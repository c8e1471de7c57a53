/*
 * A plain mutable holder of three strings, the order id, product id and token, each read and
 * written only through its getter and setter with no checks, so any of them may be null.
 */
package mobi.melvanex.mafarm;

/**
 * One Google Play purchase as /androidBuyRubies receives it, in the JSON list that BillingUtil
 * writes.
 */
public class GooglePurchase {
    private String orderId;
    private String productId;
    private String token;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
