/*
 * Callback contract for receiving a list of MyOwnWorksBean items.
 */
package com.cyvaza.lingdou.adapter;

import com.cyvaza.lingdou.bean.MyOwnWorksBean;

import java.util.List;

public interface HisOwnWorkInterface {
    public void setMyOwnWorksBean(List<MyOwnWorksBean> myOwnWorksBeans);
}
