/*
 * Dialog callback pair: one method receives an Object, the other takes nothing.
 */
package com.tellefen.xu.jumai.base;

public interface DialogInterfaceCallBack {

    public void setSureCallBack(Object o);
    public void setCancleCallBack();
}
