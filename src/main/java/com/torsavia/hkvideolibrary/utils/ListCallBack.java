package com.torsavia.hkvideolibrary.utils;

import com.torsavia.hkvideolibrary.list.ListObj;

/**
 * Receives the result of ListMethod.getList.
 */
public interface ListCallBack {

    void onListCallback(ListObj listObj);
}
