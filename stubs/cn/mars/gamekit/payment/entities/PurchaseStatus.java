// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.payment.entities;

public enum PurchaseStatus {
    PURCHASED, UNPAID
}
