// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.android.converjava;

public interface MarsCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable e);

    void eventually();
}
