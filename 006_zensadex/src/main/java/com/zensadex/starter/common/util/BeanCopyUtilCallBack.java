/*
 * A two-argument callback that takes an S and a T and returns nothing.
 */
package com.zensadex.starter.common.util;

@FunctionalInterface
public interface BeanCopyUtilCallBack<S, T> {
    public void callBack(S t, T s);
}
