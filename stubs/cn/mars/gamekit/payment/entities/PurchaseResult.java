// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.payment.entities;

public class PurchaseResult {

    private final String productId;
    private final String orderId;
    private final PurchaseStatus purchaseStatus;

    public PurchaseResult(String productId, String orderId, PurchaseStatus purchaseStatus) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseStatus = purchaseStatus;
    }

    public PurchaseStatus getPurchaseStatus() {
        return purchaseStatus;
    }
}
