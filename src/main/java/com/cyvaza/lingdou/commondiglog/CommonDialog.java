/*
 * Builds a centered notice dialog from the first map in the given list, filling title, time and
 * body text and a label picked by the message type. For award notices (type "2") it also shows a
 * reward button and stores the reward type, reward status and user reward id in fields. onClick
 * later reads those fields to choose which screen to start, passes the reward id as an extra,
 * dismisses the dialog and finishes StationInformation.activity.
 */
package com.cyvaza.lingdou.commondiglog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.my.GrowUpActivity;
import com.cyvaza.lingdou.my.MyHasGiveUpReceivedAward;
import com.cyvaza.lingdou.my.MyHasNotReceivedAward;
import com.cyvaza.lingdou.my.MyHasReceivedAward;
import com.cyvaza.lingdou.my.MyHasReceiveingAward;
import com.cyvaza.lingdou.my.MyHasWaitReceivedAward;
import com.cyvaza.lingdou.my.StationInformation;

import java.util.List;
import java.util.Map;

public class CommonDialog extends Dialog implements OnClickListener {

	/**
	 * Stays empty unless the award notice carries reward type "1" or "2"; with any other value a
	 * click on the reward button starts nothing.
	 */
	private String rewardTypeStatus ="";
	/**
	 * Only filled for reward type "2"; it selects among the five award screens in onClick.
	 */
	private String rewardStatus ="";
	/**
	 * Left empty when the map holds no id or an empty one, so the started screen then receives an
	 * empty extra.
	 */
	private String station_dialog_userrewardId ="";
	public CommonDialog(Context context, List<Map<String, Object>> strMessage) {
		this(context, R.style.CustomProgressDialog, strMessage);	
	}
	
	public CommonDialog(Context context, int theme,List<Map<String, Object>> strMessage) {
		super(context, theme);
		this.setContentView(R.layout.commondialog);	
		
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;	
		
		TextView text_title = (TextView) findViewById(R.id.common_dialog_title);
		// Concatenating with "" turns each map value into its string form before display.
		if (text_title != null) {
			text_title.setText("" + strMessage.get(0).get("station_dialog_title"));
		}
		TextView text_time = (TextView) findViewById(R.id.common_dialog_time);
		if (text_time != null) {
			text_time.setText("" + strMessage.get(0).get("station_dialog_time"));
		}
		TextView text_msg = (TextView) findViewById(R.id.common_dialog_msg);
		if (text_msg != null) {
			text_msg.setText("" + strMessage.get(0).get("station_dialog_systemNotification"));
		}
		TextView text_msg_type = (TextView) findViewById(R.id.common_dialog_msgType);
		if (text_msg_type != null) {
			// Only the first map in strMessage is read; the type is compared as a string, so "0",
			// "1" and "2" pick the label and other values leave the label unset.
			if (strMessage.get(0).get("station_dialog_msgType").equals("0")) {
				text_msg_type.setText("违规通知:");
			}else if (strMessage.get(0).get("station_dialog_msgType").equals("1")) {
				text_msg_type.setText("系统通知:");	
			}else if (strMessage.get(0).get("station_dialog_msgType").equals("2")) {
				text_msg_type.setText("获奖通知:");	
				TextView text_rewardName = (TextView) findViewById(R.id.reward_text);
				View view_button = findViewById(R.id.reward_status);
				// The reward button is shown and wired only for award notices, so
				// R.id.reward_status clicks reach onClick only in this case.
				view_button.setVisibility(View.VISIBLE);
				view_button.setOnClickListener((View.OnClickListener) this);
				if (strMessage.get(0).get("station_dialog_userrewardId") != null && !strMessage.get(0).get("station_dialog_userrewardId").equals("")) {
					station_dialog_userrewardId = (String) strMessage.get(0).get("station_dialog_userrewardId");
				}				
				// Two separate checks rather than else-if; since one value can equal only one of
				// "1" or "2", at most one branch runs.
				if(strMessage.get(0).get("station_dialog_rewardType").equals("1")){		
					text_rewardName.setText("查看我的证书奖励");
					rewardTypeStatus = "1";			
				}
				if(strMessage.get(0).get("station_dialog_rewardType").equals("2")){
					text_rewardName.setText("我要领奖");
					rewardTypeStatus = "2";		
					rewardStatus = (String)strMessage.get(0).get("station_dialog_rewardStatus");
				}
			}										
		}

		View view = findViewById(R.id.stationInformation_dialog_back);
		view.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stationInformation_dialog_back:
			this.dismiss();
			break;		
		case R.id.reward_status:
			// Reward type "1" opens GrowUpActivity without any extra.
			if(rewardTypeStatus.equals("1")){
				Intent intent = new Intent(getContext(), GrowUpActivity.class);
				getContext().startActivity(intent);
				this.dismiss();
				StationInformation.activity.finish();
			}
			if(rewardTypeStatus.equals("2")){
				// Each status value maps to one screen with its own extra key, e.g. status "-1"
				// starts MyHasGiveUpReceivedAward with giveup_userrewardId; a status outside 0, 1,
				// 2, -1 and -2 leaves the dialog open and starts nothing.
				if(rewardStatus.equals("0")){
					Intent intent = new Intent(getContext(), MyHasWaitReceivedAward.class);
					intent.putExtra("waitreceived_userrewardId", station_dialog_userrewardId);
					getContext().startActivity(intent);
					this.dismiss();
					StationInformation.activity.finish();
				}
				if(rewardStatus.equals("1")){
					Intent intent = new Intent(getContext(), MyHasReceiveingAward.class);
					intent.putExtra("rewarding_userrewardId", station_dialog_userrewardId);
					getContext().startActivity(intent);
					this.dismiss();
					StationInformation.activity.finish();
				}
				if(rewardStatus.equals("2")){
					Intent intent = new Intent(getContext(), MyHasReceivedAward.class);
					intent.putExtra("hsareceived_userrewardId", station_dialog_userrewardId);
					getContext().startActivity(intent);
					this.dismiss();
					StationInformation.activity.finish();
				}
				if(rewardStatus.equals("-1")){
					Intent intent = new Intent(getContext(), MyHasGiveUpReceivedAward.class);
					intent.putExtra("giveup_userrewardId", station_dialog_userrewardId);
					getContext().startActivity(intent);
					this.dismiss();
					StationInformation.activity.finish();
				}
				if(rewardStatus.equals("-2")){
					Intent intent = new Intent(getContext(), MyHasNotReceivedAward.class);
					intent.putExtra("hasnotreceived_userrewardId", station_dialog_userrewardId);
					getContext().startActivity(intent);
					this.dismiss();
					StationInformation.activity.finish();
				}
			}
			
			break;	
		default:
			break;
		}
	}
}
