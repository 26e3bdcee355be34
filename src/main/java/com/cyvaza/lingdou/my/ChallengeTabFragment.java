/*
 * Shared base for the challenge-list tabs. Each subclass passes a layout, the id of its ListView
 * and a kind string. onCreateView inflates that layout and keeps the ListView. show binds a
 * received list through MyChallengeAdapter and opens ChallengeDetailsActivity with the tapped
 * row's challengeId. show depends on onCreateView having run, because it uses listView.
 */
package com.cyvaza.lingdou.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.lingdou.adapter.MyChallengeAdapter;
import com.cyvaza.lingdou.bean.MyChallengeBean;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;

import java.util.List;

/**
 * 我的挑战的三个页签（参与、发起、关注）共用的部分。列表由 MyChallengeActivity 交给页签，
 * 点一行打开该挑战的详情。
 */
abstract class ChallengeTabFragment extends Fragment {

	private final int layout, listId;
	/**
	 * Passed unchanged to MyChallengeAdapter along with the list.
	 */
	private final String kind;
	/**
	 * 在 onCreateView 里取得；布局里的 fragment 随 setContentView 建好视图，早于列表到达。
	 */
	private ListView listView;

	ChallengeTabFragment(int layout, int listId, String kind) {
		this.layout = layout;
		this.listId = listId;
		this.kind = kind;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(layout, container, false);
		listView = (ListView) parentView.findViewById(listId);
		return parentView;
	}

	void show(List<MyChallengeBean> list) {
		// Kept for the click listener, which looks up the tapped row by position in this same
		// list.
		final List<MyChallengeBean> challengeList = list;
		MyChallengeAdapter adapter = new MyChallengeAdapter(getActivity(),
				list, kind, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						ChallengeDetailsActivity.class);
				intent.putExtra("challengeId", challengeList.get(position)
						.getChallengeId());
				startActivity(intent);
			}
		});
	}
}
