// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.entities;

public class StoreProductInfo {

    private final String productId;

    public StoreProductInfo(String productId) {
        this.productId = productId;
    }
}
