// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.android.converjava;

public interface Listener<T> {

    void onCallback(T event);
}
