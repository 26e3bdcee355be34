/*
 * Activity for publishing a work or a post into one of the user's groups. onCreate requests the
 * user's group list. The user then picks a thread type and range and chooses a group from a dialog
 * filtered by that type. The chosen group's workType shows a picture, video or audio section, and
 * submit builds a JSON payload for that type. Pictures are shrunk and saved, then sent. Video is
 * uploaded first through upload(), and audio is sent directly. Every network callback posts a
 * Message to checkHandler, which dismisses the shared Tools.progressDialog and branches on
 * msg.what and the msg.obj tag string. Selected images live in the shared Bimp.tempSelectBitmap,
 * and PublicWay.activityList is used to finish a whole stack of activities at once.
 */
package com.cyvaza.lingdou.doudougroup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.commondiglog.ChallengeWorksDialog;
import com.cyvaza.lingdou.commondiglog.MyChoseDeletDialogActivity;
import com.cyvaza.lingdou.music.MusicLuZhiActivity;
import com.cyvaza.lingdou.music.Player;
import com.cyvaza.lingdou.picture.AlbumActivity;
import com.cyvaza.lingdou.picture.Bimp;
import com.cyvaza.lingdou.picture.FileUtils;
import com.cyvaza.lingdou.picture.GalleryActivity;
import com.cyvaza.lingdou.picture.ImageItem;
import com.cyvaza.lingdou.picture.PublicWay;
import com.cyvaza.lingdou.tools.FileUtil;
import com.cyvaza.lingdou.tools.MyGridView;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;
import com.cyvaza.lingdou.video.VideoMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so most views in initView route their clicks to the single
 * onClick below.
 */
public class DouGroupFaBuActivity extends Activity implements OnClickListener {
	private View title_back_relative;
	private View title_title_layout;
	private TextView text_title;
	private View parentView;
	private TextView fb_zp, fb_jltz, ddq_fb_zpjsmc;
	/* 重置和提交按钮 */
	private TextView fb_btn_cz, fb_btn_summit;
	/* 发布类型选择 */
	public static LinearLayout fb_tpye_group;
	private TextView fb_fw_ddq, fb_fw_own, fb_ddq_video_text, music_start_time,
			music_time, fb_ddq_video_btn;
	private ImageView fb_ddq_video_play, ddq_fb_music_btn;
	private TextView ddq_fb_musiclz_btn;
	/* 圈子范围 */
	public static LinearLayout fb_fw_group;
	/* 豆豆圈选择及各作品类型区域 */
	private View fb_choose_ddq_lin, fb_choose_ddq_lin_text, ddq_fb_tp,
			ddq_fb_sp, ddq_fb_yy, ddq_fb_music_lin;
	private TextView fb_choose_ddq_text, fb_choose_zp_name_text;
	/* 视频预览 */
	private RelativeLayout fb_ddq_video;
	private SeekBar ddq_fb_music_progress;
	private EditText fb_choose_zp_name_edit;
	private ChallengeWorksDialog progressDialog;
	// 添加图片的默认图
	public static Bitmap bimap;
	/**
	 * Request code for the camera intent started by photo(); its result is handled in
	 * onActivityResult.
	 */
	private final static int TAKE_PICTURE = 1;
	/**
	 * Only written by createImageFile, which stores the absolute path of the file it names here.
	 */
	private String mCurrentPhotoPath;
	private EditText fb_zp_introduction;
	/**
	 * 图片的变量声明
	 */
	// 网格管理对象
	private MyGridView noScrollgridview;
	private GridAdapter adapter;
	/**
	 * Set in onDestroy; network callbacks and checkHandler test it before touching the progress
	 * dialog or views.
	 */
	private boolean isDestroy = false;

	/**
	 * 本地配置存储
	 */
	private SharedPreferences preferences;
	/**
	 * "1" when fb_zp is selected and "2" when fb_jltz is selected; sent as threadType and used by
	 * getNewListDdqInfo to filter groups.
	 */
	private String threadType = "1";
	/**
	 * "1" after fb_fw_ddq is clicked and "0" after fb_fw_own is clicked; sent unchanged in the
	 * submit payload.
	 */
	private String threadRange = "1";
	/**
	 * Id of the group picked in the dialog; empty until a pick, and cleared again by the reset
	 * button.
	 */
	private String groupId = "";
	/**
	 * Copied from the picked group: "1" pictures, "2" video, "3" audio. It selects both the
	 * visible media section and the payload built on submit.
	 */
	private String workType = "";
	/**
	 * Every group returned by the server, one map per group with keys MyOwnWork_TypeId,
	 * MyOwnWork_TypeName, workType, threadType and flag.
	 */
	private List<Map<String, Object>> list_ddq = new ArrayList<Map<String, Object>>();
	/**
	 * Subset of list_ddq shown in the chooser dialog; the position the dialog reports indexes into
	 * this list, not list_ddq.
	 */
	private List<Map<String, Object>> list_ddq_new = new ArrayList<Map<String, Object>>();
	/**
	 * Paths of the shrunk PNG copies written by updatePicture, read back and Base64-encoded by
	 * UpdateZuoPingInfojsonStr.
	 */
	private List<String> picture_list = new ArrayList<String>();
	/**
	 * Local path of the recorded video, returned by VideoMainActivity under the extra "VideoPath".
	 */
	private String VideoPath = "";
	/**
	 * Server-side file name returned by the uploadFile call; this, not the local path, goes into
	 * the payload as videoPath.
	 */
	private String VideoPath_Path = "";
	/**
	 * Millisecond timestamp used as the name of the saved video thumbnail, so the payload builder
	 * can reopen the same PNG.
	 */
	private String videoImagefileName = "";
	/**
	 * Local path of the recorded audio returned by MusicLuZhiActivity; an empty value blocks
	 * playback and audio submit.
	 */
	private String musicPath = "";
	/**
	 * FinalBitmap
	 */
	private FinalBitmap fbit;
	/**
	 * A fresh Player is built each time playback starts; the seek bar listener reads its
	 * mediaPlayer for duration and position.
	 */
	private Player player;
	/**
	 * Tracks whether the play button is in the playing state; checkHandler also clears it when a
	 * track reaches its end.
	 */
	private boolean isPlayer = false;
	private boolean isLuZhi = false;
	// 选图弹出框
	private PopupWindow pop = null;
	private LinearLayout ll_popup;

	/**
	 * Message code for playback-time updates, distinct from the 200, 400 and -200 codes used for
	 * server replies.
	 */
	private final int MusicTimeUpdate = 0x802;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the login state and userId that every request body reads.
		preferences = getSharedPreferences("lingdou", Context.MODE_PRIVATE);// 存储文件
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ddq_pic_add);
		// Registered so that onKeyDown and the success paths can finish this activity together
		// with the others in the list; onDestroy removes it.
		PublicWay.activityList.add(this);
		parentView = getLayoutInflater().inflate(R.layout.activity_fb, null);
		setContentView(parentView);
		// The request starts before the views are bound. Its callbacks only touch list_ddq, the
		// progress dialog and checkHandler, and Init must run after setContentView because it
		// looks up the grid.
		getDialogInfo();
		initView();
		Init();

	}

	/**
	 * Builds the bottom popup that offers camera, album or cancel, and wires the image grid whose
	 * trailing tile opens that popup.
	 */
	public void Init() {
		pop = new PopupWindow(DouGroupFaBuActivity.this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with focusable and outside-touchable so that touches
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button cameraButton = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button albumButton = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button cancelButton = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				// Each dismissal clears the slide-in animation that was started on ll_popup when
				// the popup was shown.
				ll_popup.clearAnimation();
			}
		});
		cameraButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		albumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DouGroupFaBuActivity.this,
						AlbumActivity.class);
				startActivityForResult(intent, TAKE_XIANGCE);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		noScrollgridview = (MyGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// Starts the adapter's background counting thread before the adapter is attached; the
		// refresh messages it posts go through its own handler.
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击末尾的加号弹出选图菜单，否则预览已选图片
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							DouGroupFaBuActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				} else {
					Intent intent = new Intent(DouGroupFaBuActivity.this,
							GalleryActivity.class);
					// GalleryActivity receives the tapped index as "ID". Request code 2 has no
					// case in onActivityResult, so the grid is refreshed instead by onRestart when
					// this activity comes back.
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Removes every queued message and callback for checkHandler so that none runs against a
		// destroyed activity.
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
		if (player != null && player.mediaPlayer != null
				&& player.mediaPlayer.isPlaying()) {
			player.stop();
		}
		// Bimp's selection and counter are shared statics; clearing them here lets the next
		// publish screen start with an empty grid and a counter of 0.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.activityList.remove(this);
		// The static layouts are nulled only when they belong to this instance, so a newer
		// instance that has already stored its own views keeps them.
		if (fb_tpye_group != null && fb_tpye_group.getContext() == this) {
			fb_tpye_group = null;
		}
		if (fb_fw_group != null && fb_fw_group.getContext() == this) {
			fb_fw_group = null;
		}
	}

	/**
	 * Binds the views and sets the default selection, which is work type with the group range.
	 * These are the same defaults the reset button restores.
	 */
	private void initView() {
		title_back_relative = findViewById(R.id.title_back_relative);
		title_back_relative.setVisibility(View.VISIBLE);
		title_back_relative.setOnClickListener(this);
		title_title_layout = findViewById(R.id.title_title_layout);
		title_title_layout.setVisibility(View.VISIBLE);
		text_title = (TextView) findViewById(R.id.title_title);
		text_title.setText("发布作品或者帖子");
		text_title.setVisibility(View.VISIBLE);
		/**
		 * 发布类型：作品或帖子
		 */
		fb_tpye_group = (LinearLayout) findViewById(R.id.fb_tpye_group);
		fb_zp = (TextView) findViewById(R.id.fb_zp);
		fb_jltz = (TextView) findViewById(R.id.fb_jltz);
		ddq_fb_zpjsmc = (TextView) findViewById(R.id.ddq_fb_zpjsmc);
		fb_zp.setSelected(true); // 默认是作品发
		fb_zp.setOnClickListener(this);
		fb_jltz.setOnClickListener(this);

		/**
		 * 圈子范围
		 */
		fb_fw_group = (LinearLayout) findViewById(R.id.fb_fw_group);
		fb_fw_ddq = (TextView) findViewById(R.id.fb_fw_ddq);
		fb_fw_own = (TextView) findViewById(R.id.fb_fw_own);
		fb_fw_ddq.setSelected(true); // 默认范围
		fb_fw_ddq.setOnClickListener(this);
		fb_fw_own.setOnClickListener(this);

		fb_choose_ddq_lin = findViewById(R.id.fb_choose_ddq_lin);
		fb_choose_ddq_lin_text = findViewById(R.id.fb_choose_ddq_lin_text);
		fb_choose_ddq_lin_text.setOnClickListener(this);
		fb_choose_ddq_text = (TextView) findViewById(R.id.fb_choose_ddq_text);
		fb_choose_zp_name_text = (TextView) findViewById(R.id.fb_choose_zp_name_text);
		fb_choose_zp_name_edit = (EditText) findViewById(R.id.fb_choose_zp_name_edit);
		fb_zp_introduction = (EditText) findViewById(R.id.fb_zp_introduction);
		ddq_fb_tp = findViewById(R.id.ddq_fb_tp);
		ddq_fb_sp = findViewById(R.id.ddq_fb_sp);
		// 视频预览区域，点击播放
		fb_ddq_video = (RelativeLayout) findViewById(R.id.fb_ddq_video);
		fb_ddq_video.setOnClickListener(this);
		fb_ddq_video_text = (TextView) findViewById(R.id.fb_ddq_video_text);
		fb_ddq_video_play = (ImageView) findViewById(R.id.fb_ddq_video_play);
		fb_ddq_video_btn = (TextView) findViewById(R.id.fb_ddq_video_btn);
		fb_ddq_video_btn.setOnClickListener(this);

		ddq_fb_yy = findViewById(R.id.ddq_fb_yy);
		ddq_fb_music_lin = findViewById(R.id.ddq_fb_music_lin);

		ddq_fb_music_btn = (ImageView) findViewById(R.id.ddq_fb_music_btn);
		ddq_fb_music_btn.setOnClickListener(this);

		ddq_fb_music_progress = (SeekBar) findViewById(R.id.ddq_fb_music_progress);
		ddq_fb_musiclz_btn = (TextView) findViewById(R.id.ddq_fb_musiclz_btn);
		ddq_fb_musiclz_btn.setOnClickListener(this);
		ddq_fb_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Returning false leaves each touch to the SeekBar's own handling, so dragging still moves
		// the bar and fires SeekBarChangeEvent.
		ddq_fb_music_progress.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		fb_btn_cz = (TextView) findViewById(R.id.fb_btn_cz);
		fb_btn_cz.setOnClickListener(this);

		fb_btn_summit = (TextView) findViewById(R.id.fb_btn_summit);
		fb_btn_summit.setOnClickListener(this);
		
		music_start_time = (TextView) findViewById(R.id.music_start_time);
		music_time = (TextView) findViewById(R.id.music_time);

	}
	
	//获取灵兜圈列表信息
	private void getDialogInfo() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Up to 3 retries and a 5000 ms timeout, the same settings every request in this class
		// uses.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(GroupjsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_getAllUserGroup, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								// The list is emptied before it is refilled, so a second
								// successful load never duplicates groups.
								if (list_ddq.size() > 0) {
									list_ddq.clear();
								}
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									JSONArray myddq = obj.getJSONArray("data");
									for (int i = 0; i < myddq.length(); i++) {
										JSONObject obj_list = myddq
												.getJSONObject(i);
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("MyOwnWork_TypeId",
												obj_list.getString("groupId"));
										map.put("MyOwnWork_TypeName", obj_list
												.getString("groupName"));
										// 获取当前灵兜圈内的作品类型：1图片，2视频，3音频
										map.put("workType",
												obj_list.getString("workType"));
										// 1：作品，2:帖子
										map.put("threadType",
												obj_list.getString("threadType"));
										map.put("flag",
												obj_list.getString("flag"));
										list_ddq.add(map);
									}
									msg.what = 200;
									msg.obj = "豆豆圈列表";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "豆豆圈列表";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								// No message is sent on a parse error, so the dialog has to be
								// dismissed here or it would stay up.
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}

					});
		}
	}

	/**
	 * Returns a JSON object holding userId only when isLogin is the string "true"; otherwise it
	 * returns an empty object.
	 */
	private String GroupjsonStr() {
		JSONObject obj = new JSONObject();
		try {
			if (preferences.getString("isLogin", "").equals("true")) {
				obj.put("userId", preferences.getString("userId", ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public void onClick(View v) {
		/**
		 * 帖子类型
		 */
		if (v.equals(fb_zp)) {
			threadType = "1";
			// Work type shows the range selector and post type hides it. Both clear the chosen
			// group text because the groups offered depend on threadType, and submit refuses an
			// empty group.
			fb_fw_group.setVisibility(View.VISIBLE);
			fb_choose_zp_name_text.setText("作品名称：");
			fb_choose_ddq_text.setText("");
			ddq_fb_zpjsmc.setText("作品介绍：");
			setItem(fb_zp, fb_jltz);
		} else if (v.equals(fb_jltz)) {
			threadType = "2";
			fb_fw_group.setVisibility(View.GONE);
			fb_choose_zp_name_text.setText("帖子名称：");
			fb_choose_ddq_text.setText("");
			ddq_fb_zpjsmc.setText("帖子介绍：");
			setItem(fb_jltz, fb_zp);
		}
		/**
		 * 帖子范围
		 */
		if (v.equals(fb_fw_ddq)) {
			threadRange = "1";
			// Changing the range also clears the chosen group text, so a group has to be picked
			// again before submit passes.
			fb_choose_ddq_text.setText("");
			setItem(fb_fw_ddq, fb_fw_own);
		} else if (v.equals(fb_fw_own)) {
			threadRange = "0";
			fb_choose_ddq_text.setText("");
			setItem(fb_fw_own, fb_fw_ddq);
		}
		/*
		 * 灵兜圈
		 */
		switch (v.getId()) {
		case R.id.fb_choose_ddq_lin_text:
			// Filters by the current threadType first, then opens the chooser. If the initial load
			// failed, list_ddq is empty and the dialog shows no groups.
			getNewListDdqInfo();
			showProgress(list_ddq_new, true);
			break;
		/**
		 * 视频 播放
		 */
		case R.id.fb_ddq_video:
			if (!VideoPath.equals("")) {
				Intent intents = new Intent(
						"android.intent.action.VIEW");
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setDataAndType(Uri.fromFile(new File(VideoPath)),
						"video/*");
				startActivity(intents);
			}
			break;
		case R.id.fb_ddq_video_btn:
			Intent intent1 = new Intent(this, VideoMainActivity.class);
			intent1.putExtra("ClassName", "DouGroupFaBuActivity");
			// Request code 1001 is handled in onActivityResult to read the returned VideoPath and
			// make a thumbnail.
			startActivityForResult(intent1, 1001);
			break;
		case R.id.ddq_fb_music_btn:// 没有录音路径时不播放，提示重新录制
			// The recorded path is rejected when it is null, empty, or the literal text "null".
			if (musicPath == null || musicPath.equals("null")
					|| musicPath.equals("")) {
				Toast.makeText(this, "请重新录制音乐!", Toast.LENGTH_SHORT).show();
			} else {
				if (!isPlayer) {
					// 如果没有播放
					v.setBackgroundResource(R.drawable.music_start);
					isPlayer = true;
					// The Player is bound to the progress bar and started on a new thread;
					// File.toURL turns the local path into a file: URL string for playUrl.
					player = new Player(ddq_fb_music_progress);
					new Thread(new Runnable() {
						@Override
						public void run() {
							File file = new File(musicPath);// 打开本地音乐文件

							try {
								URL musicUrl = file.toURL(); // 构建音乐资源文件转换成统一资源定位器
								player.playUrl(musicUrl.toString());
								Log.i("录音路径", "" + musicUrl.toString());
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else if (isPlayer) {
					// 如果播放中
					v.setBackgroundResource(R.drawable.music_stop);
					isPlayer = false;// 还原成未播放
					player.stop();
				}
			}
			break;
		case R.id.ddq_fb_musiclz_btn:
			// Only the first click after a reset of isLuZhi opens the recorder (request 1005) and
			// shows the audio row. The next click just clears the flag, so in a sequence of clicks
			// the first, third, fifth and so on start the recorder.
			if (isLuZhi == false) {
				Intent intent = new Intent(this, MusicLuZhiActivity.class);
				startActivityForResult(intent, 1005);
				ddq_fb_music_lin.setVisibility(View.VISIBLE);
				ddq_fb_musiclz_btn.setText("重新录制");
				isLuZhi = true;
			} else if (isLuZhi == true) {
				isLuZhi = false;
			}
			break;
		case R.id.fb_btn_cz:
			// Restores the defaults from initView. Clearing groupId, flag, groupName and workType,
			// together with the group text, hides all media sections until a new group is chosen.
			setItem(fb_zp, fb_jltz);// 恢复默认的作品类型
			fb_fw_group.setVisibility(View.VISIBLE);
			fb_choose_zp_name_text.setText("作品名称：");
			fb_choose_ddq_text.setText("");

			ddq_fb_tp.setVisibility(View.GONE);
			ddq_fb_sp.setVisibility(View.GONE);
			ddq_fb_yy.setVisibility(View.GONE);

			threadType = "1";
			threadRange = "1";
			groupId = "";
			flag = "";
			groupName = "";
			workType = "";
			/**
			 * 视频
			 */
			fb_ddq_video.setBackgroundResource(R.drawable.huise_style);
			fb_ddq_video_text.setVisibility(View.VISIBLE);
			VideoPath = "";
			videoImagefileName = "";
			musicPath = "";

			setItem(fb_fw_ddq, fb_fw_own); // 设置帖子范围
			fb_choose_zp_name_edit.setText("");
			fb_zp_introduction.setText("");
			break;
		case R.id.fb_btn_summit:
			// Checks run in order: group, name, introduction, then media for the chosen workType.
			// Pictures need at least one selected image. Video and audio need a non-empty path,
			// and with an empty path nothing is sent.
			if (fb_choose_ddq_text.getText().toString().equals("")) {
				Toast.makeText(this, "豆豆圈不能为空!", Toast.LENGTH_SHORT).show();
			} else if (fb_choose_zp_name_edit.getText().toString().trim()
					.equals("")) {
				Toast.makeText(this, "作品名称不能为空!", Toast.LENGTH_SHORT).show();
			} else if (fb_zp_introduction.getText().toString().trim()
					.equals("")) {
				Toast.makeText(this, "作品介绍不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				if (workType.equals("1")) {
					if (Bimp.tempSelectBitmap.size() == 0) {
						Toast.makeText(this, "图片不能为空!", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The progress dialog is shown before updatePicture, which shrinks and
						// writes every image on the calling thread before the request starts.
						Tools.showProgress(this, R.string.dialog_msg, true);
						updatePicture();
					}
				} else if (workType.equals("2")) {
					if (!VideoPath.equals("")) {
						// Video is sent in two steps: upload() sends the file, and checkHandler
						// starts the submit once the server returns the stored file name.
						upload();
					}
				} else if (workType.equals("3")) {
					if (!musicPath.equals("")) {
						updateZuoPingInfo();
					}
				}
			}
			break;
		case R.id.title_back_relative:
			// When opened from DouGroupDetailInfoActivity, the result code
			// SConfig.DouGroupDetailInfo is set before finishing so that page gets a result.
			if (getIntent().hasExtra("className")) {
				if (getIntent().getStringExtra("className").equals(
						"DouGroupDetailInfoActivity")) {
					intent1 = new Intent(this, DouGroupDetailInfoActivity.class);
					setResult(SConfig.DouGroupDetailInfo, intent1);
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	// 上传作品提交
	private void updateZuoPingInfo() {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(UpdateZuoPingInfojsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINDOU_saveThread, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								Log.i("提交作品fail", "执行");
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									if (threadType.equals("1")) {
										msg.obj = "作品上传成功";
									} else if (threadType.equals("2")) {
										msg.obj = "帖子上传成功";
									}
									checkHandler.sendMessage(msg);

								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * Makes a reduced copy of each selected image through FileUtil.getSmallBitmap and saves it as
	 * a PNG named after the current millisecond time. The path is recorded in the same
	 * LingDou/Photo_ddq form used for camera shots, and then the submit is started.
	 */
	private void updatePicture() {
		picture_list.clear();
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			if (Bimp.tempSelectBitmap.size() != 0) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap to_bitmap_map = FileUtil
						.getSmallBitmap(Bimp.tempSelectBitmap.get(i)
								.getImagePath());
				FileUtils.saveBitmap(to_bitmap_map, fileName);
				picture_list.add(Environment.getExternalStorageDirectory()
						+ "/LingDou/Photo_ddq/" + fileName + ".png");
			}
		}
		updateZuoPingInfo();
	}

	/**
	 * Serializes the form: userId, threadType, threadRange, groupId, trimmed name and content, and
	 * one media field chosen by workType. Any exception or OutOfMemoryError is logged and the
	 * object built so far is still returned.
	 */
	private String UpdateZuoPingInfojsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("threadType", threadType);
			obj.put("threadRange", threadRange);
			obj.put("groupId", groupId);
			obj.put("workName", fb_choose_zp_name_edit.getText().toString()
					.trim());
			obj.put("workContent", fb_zp_introduction.getText().toString()
					.trim());
			String imageUrl = null;
			if (workType.equals("1")) {
				if (Bimp.tempSelectBitmap.size() != 0) {
					for (int j = 0; j < picture_list.size(); j++) {
						FileInputStream pIn = new FileInputStream(picture_list
								.get(j));
						Bitmap pBitmap;
						try {
							pBitmap = BitmapFactory.decodeStream(pIn);
						} finally {
							pIn.close();
						}
						// Concatenating onto a null start writes the word null first. With two
						// images whose Base64 texts are A and B, the string becomes null,A,B, and
						// substring(5) below leaves A,B.
						imageUrl += ","
								+ Base64.encodeToString(
										Tools.readBitmap(pBitmap),
										Base64.DEFAULT);
					}
				}
				// 去掉开头的 "null,"
				obj.put("imageList", imageUrl.substring(5));
			} else if (workType.equals("2")) {
				// Reopens the thumbnail PNG that onActivityResult saved under videoImagefileName
				// and sends it Base64-encoded as videoImage.
				FileInputStream videoIn = new FileInputStream(
						Environment.getExternalStorageDirectory()
								+ "/LingDou/Photo_ddq/"
								+ videoImagefileName + ".png");
				Bitmap videoImageUrl;
				try {
					videoImageUrl = BitmapFactory.decodeStream(videoIn);
				} finally {
					videoIn.close();
				}
				obj.put("videoImage", Base64.encodeToString(
						Tools.readBitmap(videoImageUrl), Base64.DEFAULT));
				obj.put("videoPath", VideoPath_Path);
			} else if (workType.equals("3")) {
				// The recorded audio file goes in as one Base64 string produced by
				// Tools.encodeBase64File.
				obj.put("audio", Tools.encodeBase64File(musicPath));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Rebuilds list_ddq_new from list_ddq, keeping groups whose threadType matches the current one
	 * or is "3". For example, with threadType "2", groups marked "2" or "3" stay and those marked
	 * "1" are dropped.
	 */
	private void getNewListDdqInfo() {
		if (list_ddq_new != null) {
			list_ddq_new.clear();
		}
		for (int i = 0; i < list_ddq.size(); i++) {
			if (list_ddq.get(i).get("threadType").equals(threadType)
					|| list_ddq.get(i).get("threadType").equals("3")) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("MyOwnWork_TypeId",
						list_ddq.get(i).get("MyOwnWork_TypeId"));
				map.put("MyOwnWork_TypeName",
						list_ddq.get(i).get("MyOwnWork_TypeName"));
				// 获取当前灵兜圈内的作品类型：1图片，2视频，3音频
				map.put("workType", list_ddq.get(i).get("workType"));
				// 1：作品，2:帖子
				map.put("threadType", list_ddq.get(i).get("threadType"));
				map.put("flag", list_ddq.get(i).get("flag"));
				list_ddq_new.add(map);
			}
		}
	}

	/*
	 * ListView列表显示
	 */
	private void showProgress(List<Map<String, Object>> list, boolean b) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}

		ChallengeWorksDialog.OnChooseDouDouQuanClickListener chooseClickListener = new ChallengeWorksDialog.OnChooseDouDouQuanClickListener() {
			@Override
			public void getText(String string, String code, int position) {
				fb_choose_ddq_text.setText(string);
				groupId = list_ddq_new.get(position).get("MyOwnWork_TypeId")
						.toString();
				groupName = list_ddq_new.get(position).get("MyOwnWork_TypeName")
						.toString();
				workType = list_ddq_new.get(position).get("workType")
						.toString();
				flag = list_ddq_new.get(position).get("flag")
						.toString();
				if (list_ddq_new.get(position).get("workType").equals("1")) {
					ddq_fb_tp.setVisibility(View.VISIBLE);
					ddq_fb_sp.setVisibility(View.GONE);
					ddq_fb_yy.setVisibility(View.GONE);
				} else if (list_ddq_new.get(position).get("workType")
						.equals("2")) {
					ddq_fb_tp.setVisibility(View.GONE);
					ddq_fb_sp.setVisibility(View.VISIBLE);
					ddq_fb_yy.setVisibility(View.GONE);
					if (player != null && player.mediaPlayer != null
							&& player.mediaPlayer.isPlaying()) {
						player.stop();
					}
				} else if (list_ddq_new.get(position).get("workType")
						.equals("3")) {
					ddq_fb_tp.setVisibility(View.GONE);
					ddq_fb_sp.setVisibility(View.GONE);
					ddq_fb_yy.setVisibility(View.VISIBLE);
				}
			}
		};
		progressDialog = new ChallengeWorksDialog(this, list,
				chooseClickListener, "ddqname");
		progressDialog.show();
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		// The dialog is sized to the full screen width and half the screen height taken from
		// SConfig, with 30 px side padding and 50 px bottom padding.
		lp.width = SConfig.screen_width; // 设置宽度
		lp.height = SConfig.screen_height / 2; // 设置高度
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().getDecorView().setPadding(30, 0, 30, 50);
	}

	/**
	 * Marks the first view selected and the second unselected, so each pair of toggles shows one
	 * active choice.
	 */
	private void setItem(View cur, View nocur1) {
		cur.setSelected(true);
		nocur1.setSelected(false);
	}

	/**
	 * 录音路径截取
	 * 
	 * @param s
	 * @return
	 */
	public String getString(String s) {
		String path = null;
		if (s == null)
			path = "";
		else {
			for (int i = s.length() - 1; i > 0; i++) {
				s.charAt(i);
			}
		}

		return path;
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		// 选择
		private int selectedPosition = -1;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		/**
		 * Holds at most 9 images. Below that there is one extra cell for the add tile, so 3 images
		 * give 4 cells with the add tile at position 3.
		 */
		public int getCount() {
			// 最多9张图片
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1); // 图片加上最后的加号占位
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * 网格项设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add tile sits at the index equal to the number of selected images; any lower
			// position shows that image's bitmap.
			if (position == Bimp.tempSelectBitmap.size()) {// 加号的位置
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Every message with what 1 redraws the grid through the activity's adapter field.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * A background thread raises Bimp.max one step per loop until it reaches the selection
		 * size, posting a refresh each step and once more at the end. Starting from 0 with 3
		 * images gives 4 refresh messages.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max >= Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
		ddq_fb_music_progress = (SeekBar) findViewById(R.id.ddq_fb_music_progress);
		ddq_fb_music_progress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	/**
	 * Request code passed when opening AlbumActivity from the popup.
	 */
	private static final int TAKE_XIANGCE = 2;

	/*
	 * 拍照的方法
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = format.format(new Date());
		String imageFileName = "sheqing_" + timeStamp + ".jpg";
		File image = new File(FileUtils.getAlbumDir(), imageFileName);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// A camera shot is added only when fewer than 9 images are selected and the camera
			// returned RESULT_OK. The image is saved under a millisecond name and added with that
			// PNG path.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {

				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				takePhoto.setImagePath(Environment
						.getExternalStorageDirectory()
						+ "/LingDou/Photo_ddq/"
						+ fileName
						+ ".png");
				Bimp.tempSelectBitmap.add(takePhoto);
				Log.i("====temp Size===", "" + Bimp.tempSelectBitmap.size());
			}
			break;
		/**
		 * 视频拍摄
		 */
		case 1001:
			// A cancelled video screen returns no Intent, so the previous video, if any, is kept.
			if (data == null) {
				break;
			}
			VideoPath = data.getStringExtra("VideoPath");
			if (!VideoPath.equals("")) {
				// The same video frame is decoded twice, once for the preview background and once
				// for the PNG thumbnail the payload builder reads later.
				Drawable bd = new BitmapDrawable(getResources(),
						Tools.getBitmap(VideoPath));
				fb_ddq_video.setBackgroundDrawable(bd);
				videoImagefileName = String.valueOf(System.currentTimeMillis());
				FileUtils.saveBitmap(Tools.getBitmap(VideoPath), videoImagefileName);
				fb_ddq_video_text.setText("重新拍摄");
			}
			break;
		/**
		 * 音乐录制
		 */
		case 1005:
			// If no path comes back, the earlier recording's path is kept.
			if (data != null && data.getStringExtra("musicPath") != null) {
				musicPath = data.getStringExtra("musicPath");// 返回录音路径
			}
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop(); // Always call the superclass method first
	}

	/**
	 * 退出本页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key finishes every activity in PublicWay.activityList. Other keys get the
			// default handling.
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			// Returning true consumes the back key, so the default back handling does not also
			// run; this activity is in the list too and gets finished.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps seek bar positions to playback time. Every progress change reports duration and
	 * position to checkHandler, and releasing the bar seeks to the last computed millisecond
	 * position.
	 */
	class SeekBarChangeEvent implements OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (player != null && player.mediaPlayer != null) {
				// Converts the bar position to milliseconds with integer math. With a bar max of
				// 100, a duration of 200000 and progress 25, the result is 25 * 200000 / 100 =
				// 50000.
				this.progress = progress * player.mediaPlayer.getDuration()
						/ seekBar.getMax();
				Message msg = new Message();
				msg.what = MusicTimeUpdate;
				msg.arg1 = player.mediaPlayer.getDuration();
				msg.arg2 = player.mediaPlayer.getCurrentPosition();
				checkHandler.sendMessage(msg);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player != null && player.mediaPlayer != null) {
				player.mediaPlayer.seekTo(progress);
			}
		}
	}

	/**
	 * d is read as milliseconds and formatted in UTC, printing only minutes and seconds. For
	 * example, 65000 gives 01:05. A length of one hour or more wraps around, so 3600000 prints 00:00.
	 */
	private String musicTime(double d) {
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String hms = formatter.format(d);
		return hms;
	}

	/**
	 * Copied from the chosen group; "1" makes a successful submit ask whether to join the group
	 * before leaving.
	 */
	private String flag = "";
	/**
	 * Records which success happened so that doBack picks the right exit: result for a work, or a
	 * new detail page for a post.
	 */
	private String objMsg = "";

	/**
	 * First step of a video work: posts the recorded file to uploadFile as the multipart field
	 * "file". On 200 the returned filename is kept for the submit, which checkHandler then starts.
	 * onFailure closes the progress dialog and shows a message.
	 */
	private void upload() {
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.configRequestExecutionRetryCount(3);
		finalHttp.configTimeout(5000);
		try {
			File file = new File(VideoPath);
			Log.i("22222222222", VideoPath);
			AjaxParams params = new AjaxParams();
			// The video is sent as the multipart field "file" to BASE_URL plus "uploadFile"; any
			// exception while building the request is only logged.
			params.put("file", file);
			String url = SConfig.BASE_URL;
			finalHttp.post(url + "uploadFile", params,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.i("上传失败", String.valueOf(strMsg));
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
								Toast.makeText(DouGroupFaBuActivity.this,
										"视频上传失败!", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							Log.i("开始上传", "执行");
						}

						@Override
						public void onSuccess(String t) {// 上传成功的
							super.onSuccess(t);
							Log.i("11111111111", t.toString());
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									// Keeping the server file name here is what lets the later
									// submit send videoPath; the 200 message then triggers
									// updateZuoPingInfo.
									VideoPath_Path = obj.getString("filename");
									Log.i("---上传视频文件---",
											SConfig.BASE_URL_IMG
													+ VideoPath_Path);
									msg.what = 200;
									msg.obj = "视频文件上传成功";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MyChoseDeletDialogActivity myChoseDeletDialogActivity;

	/**
	 * Shows the join-group prompt. Agree calls geAddDouGroup, whose 200 reply leads to doBack, and
	 * closes the prompt. Back and decline close it and call doBack at once.
	 */
	public void showAddGroupProgress(List<Map<String, Object>> list,
			boolean canBack) {
		if (myChoseDeletDialogActivity != null) {
			myChoseDeletDialogActivity.cancel();
		}
		MyChoseDeletDialogActivity.LeaveMyDialogListener mLeaveMyDialogListener = new MyChoseDeletDialogActivity.LeaveMyDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.mychosedelet_dialog_back:
					myChoseDeletDialogActivity.dismiss();
					doBack();
					break;
				case R.id.choose_agree:// 加入圈子
					geAddDouGroup(groupId);
					myChoseDeletDialogActivity.dismiss();
					break;
				case R.id.choose_notagree:
						myChoseDeletDialogActivity.dismiss();
						doBack();
					break;

				default:
					break;
				}
			}
		};
		myChoseDeletDialogActivity = new MyChoseDeletDialogActivity(this, list,
				mLeaveMyDialogListener, "0");
		myChoseDeletDialogActivity.show();
		WindowManager.LayoutParams lp = myChoseDeletDialogActivity.getWindow()
				.getAttributes();
		// Same sizing as the group chooser, full width and half height, but with 80 px top padding
		// and no bottom padding.
		lp.width = SConfig.screen_width; // 设置宽度
		lp.height = SConfig.screen_height / 2; // 设置高度
		myChoseDeletDialogActivity.getWindow().setAttributes(lp);
		myChoseDeletDialogActivity.getWindow().getDecorView()
				.setPadding(30, 80, 30, 0);
	}

	private String groupName = "";

	/* 加入灵兜圈 */
	protected void geAddDouGroup(String groupId) {
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("HTTP_RAW_POST_DATA",
				Tools.JsonObjectStr(AddGroupjson(groupId)));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL + SConfig.LINGOU_pushGroup, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!isDestroy) {
								if (Tools.progressDialog.isShowing()) {
									Tools.progressDialog.dismiss();
								}
							}
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							JSONObject obj;
							try {
								obj = new JSONObject(t.toString());
								Message msg = new Message();
								if (obj.getString("code").equals("200")) {
									msg.what = 200;
									msg.obj = "加入圈子";
									checkHandler.sendMessage(msg);
								} else if (obj.getString("code").equals("-200")) {
									msg.what = -200;
									msg.obj = "加入圈子";
									checkHandler.sendMessage(msg);
								} else {
									msg.what = 400;
									msg.obj = obj.getString("message");
									checkHandler.sendMessage(msg);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								if (!isDestroy) {
									if (Tools.progressDialog
											.isShowing()) {
										Tools.progressDialog.dismiss();
									}
								}
							}
						}
					});
		}
	}

	private String AddGroupjson(String groupId) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", preferences.getString("userId", ""));
			obj.put("groupId", groupId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private List<Map<String, Object>> list_dialog = new ArrayList<Map<String, Object>>();
	private HashMap<String, Object> map;

	/**
	 * Wraps the chosen group's name and id as the single entry the join prompt shows, under keys
	 * dialog_title and dialog_id.
	 */
	private void popViewChooseAddGroup() {
		if (list_dialog.size() > 0) {
			list_dialog.clear();
		}

		map = new HashMap<String, Object>();
		map.put("dialog_title", groupName);
		map.put("dialog_id", groupId);
		list_dialog.add(map);
		if (list_dialog.size() > 0) {
			showAddGroupProgress(list_dialog, false);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isDestroy && msg.what != 200) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what) {
			case MusicTimeUpdate://音乐时间的刷新
				// More than 999 ms left means playback is still running, so both labels update.
				// Otherwise it is treated as finished: the bar fills, the button resets and
				// isPlayer clears. With a duration of 30000 and a position of 29500, only 500 ms
				// remain, so it ends.
				if ((msg.arg1 - msg.arg2) > 999) {
					music_time.setText(musicTime(msg.arg1) + "");
					music_start_time.setText(musicTime(msg.arg2) + "");
				} else {
					music_start_time.setText(musicTime(msg.arg1) + "");
					ddq_fb_music_btn
							.setBackgroundResource(R.drawable.music_stop);
					ddq_fb_music_progress.setProgress(100);
					isPlayer = false;
				}
				break;
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("豆豆圈列表")) {
						Log.i("豆豆圈列表", "执行");
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
					}

					if (msg.obj.toString().equals("作品上传成功")) {// 作品上传的提交
						Log.i("--作品--", "执行");
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						objMsg = "作品上传成功";
						if (flag.equals("1")) {// 询问是否加入圈子
							popViewChooseAddGroup();
						} else {// 按来源页面决定返回方式
							// After a work succeeds without a join prompt, a result is set only
							// when the caller was DouGroupDetailInfoActivity. Then every listed
							// activity and this one are finished.
							if (getIntent().hasExtra("className")) {
								if (getIntent().getStringExtra("className")
										.equals("DouGroupDetailInfoActivity")) {
									Intent intent1 = new Intent(
											DouGroupFaBuActivity.this,
											DouGroupDetailInfoActivity.class);
									setResult(SConfig.DouGroupDetailInfo, intent1);
								}
							}
							for (int i = 0; i < PublicWay.activityList.size(); i++) {
								if (null != PublicWay.activityList.get(i)) {
									PublicWay.activityList.get(i).finish();
								}
							}
							finish();
						}
					} else if (msg.obj.toString().equals("帖子上传成功")) {
						if (Tools.progressDialog.isShowing()) {
							Tools.progressDialog.dismiss();
						}
						Log.i("--帖子--", "执行");
						objMsg = "帖子上传成功";
						if (flag.equals("1")) {
							popViewChooseAddGroup();
						} else {// intent 发送动作
							// A post success starts DouGroupDetailInfoActivity whenever any
							// className extra is present, whatever its value, before finishing the
							// listed activities.
							if (getIntent().hasExtra("className")) {
								Intent intent1 = new Intent(DouGroupFaBuActivity.this,
										DouGroupDetailInfoActivity.class);
								startActivity(intent1);
							}
							for (int i = 0; i < PublicWay.activityList.size(); i++) {
								if (null != PublicWay.activityList.get(i)) {
									PublicWay.activityList.get(i).finish();
								}
							}
							finish();
						}
					}

					if (msg.obj.toString().equals("视频文件上传成功")) {
						Log.i("---视频文件上传成功------", "执行上传作品");
						// 视频文件上传后再提交作品信息
						updateZuoPingInfo();
					}

					if (msg.obj.toString().equals("加入圈子")) {
						doBack();
					}
				}
				break;
			case 400:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			case -200:
				if (!isDestroy) {
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;
			}
			return true;
		}
	});

	/**
	 * Exit after a success or after the join prompt. A work sets a result for a
	 * DouGroupDetailInfoActivity caller. Anything else, including an empty objMsg, starts the
	 * detail page if a className extra exists. Both paths then finish every activity in
	 * PublicWay.activityList and this one.
	 */
	private void doBack() {
		if (objMsg.equals("作品上传成功")) {
			if (getIntent().hasExtra("className")) {
				if (getIntent().getStringExtra("className").equals(
						"DouGroupDetailInfoActivity")) {
					Intent intent1 = new Intent(this, DouGroupDetailInfoActivity.class);
					setResult(SConfig.DouGroupDetailInfo, intent1);
				}
			}
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			finish();
		}else{
			if (getIntent().hasExtra("className")) {
				Intent intent1 = new Intent(this, DouGroupDetailInfoActivity.class);
				startActivity(intent1);
			}
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			finish();
		}
	}
}
