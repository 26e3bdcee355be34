package com.cyvaza.lingdou.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.MyPartakeChallengeInterFace;
import com.cyvaza.lingdou.adapter.MyChallengeAdapter;
import com.cyvaza.lingdou.bean.MyChallengeBean;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;

import java.util.List;

/**
 * 我的挑战 - 我参与的挑战页签。列表由 MyChallengeActivity 通过 setMyChallengeInterFace 交给本页，
 * 点一行打开该挑战的详情。
 */
public class PartakeFragment extends Fragment implements MyPartakeChallengeInterFace {

	/**
	 * 在 onCreateView 里取得；布局里的 fragment 随 setContentView 建好视图，早于列表到达。
	 */
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.challenge_partakefragment, container,
				false);
		listView = (ListView) parentView.findViewById(R.id.list_PartakeFragment);
		return parentView;
	}

	@Override
	public void setMyChallengeInterFace(List<MyChallengeBean> list) {
		final List<MyChallengeBean> challengeList = list;
		MyChallengeAdapter adapter = new MyChallengeAdapter(getActivity(),
				list, "我参与的挑战", listView);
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
