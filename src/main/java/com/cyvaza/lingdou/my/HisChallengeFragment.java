/*
 * Shows a challenge list handed in through setHisChallenge and opens the details screen for a
 * tapped row. setHisChallenge uses the ListView found in onCreateView, so it must run after the
 * view exists.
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

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.HisChallengeInterFace;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.challenge.ChallengeDetailsActivity;
import com.cyvaza.lingdou.challenge.ChallengeLMAdapter;

import java.util.List;

/**
 * 类作用描述 Ta发起的挑战Fragment
 */
public class HisChallengeFragment extends Fragment implements HisChallengeInterFace{
	
	/**
	 * Assigned only in onCreateView; null before that.
	 */
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
		View parentView = inflater.inflate(R.layout.fragment_hischallenge, container, false);
		
		listView=(ListView) parentView.findViewById(R.id.list_hischallenge);

		return parentView;
	}

	//挑战点击事件
	private ChallengeLMAdapter.ChallengeClickListener mListener=new ChallengeLMAdapter.ChallengeClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			// Only a default branch, so button clicks inside rows do nothing.
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
	
	@Override
	public void setHisChallenge(List<ChallengeCYInfoBean> list) {
		// Kept for the click listener, which indexes the same list the adapter shows, so positions
		// match.
		final List<ChallengeCYInfoBean> challengeList=list;
		
		ChallengeLMAdapter mChallengeLMAdapter=new ChallengeLMAdapter(getActivity(), list,mListener,listView,"HisChallengeFragment");
		listView.setAdapter(mChallengeLMAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Passes the tapped row's challengeId to ChallengeDetailsActivity.
				Intent intent_hischallengeDetails=new Intent(getActivity(),ChallengeDetailsActivity.class);
				intent_hischallengeDetails.putExtra("challengeId", challengeList.get(position).getChallengeId());
				startActivity(intent_hischallengeDetails);
			}
		});

	}
}
