/*
 * Callback contract for receiving a list of MyTieZiBean items.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.MyTieZiBean;

import java.util.List;

public interface HisTieziInterFace {
    public void setHisTieZi(List<MyTieZiBean> myTieZiBeans);
}
