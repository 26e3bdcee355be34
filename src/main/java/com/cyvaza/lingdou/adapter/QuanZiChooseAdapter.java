/*
 * Reuses MyGroupAllClassifyAdapter's row and binding but reads each row's text from the
 * "MyOwnWork_TypeName" entry of its map.
 */
package com.cyvaza.lingdou.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;
import java.util.Map;

/**
 * 分类/圈子选择列表（MyOwnWorksDialog、ChallengeWorksDialog），每行显示map中"MyOwnWork_TypeName"的值，
 * 行与 MyGroupAllClassifyAdapter 相同。
 */
public class QuanZiChooseAdapter extends MyGroupAllClassifyAdapter {

	public QuanZiChooseAdapter(Context context, LayoutInflater inflater,
			List<Map<String, Object>> list) {
		super(inflater, list, "MyOwnWork_TypeName");
	}
}
