/*
 * Shows another user's home page: profile fields, an avatar, and three tabs for their works,
 * challenges and posts. onCreate takes the target id from the intent and posts it, with the
 * viewer's own stored id, to the server. The success callback parses the reply into three static
 * lists and one profile entry, then signals checkHandler. On the UI thread the handler hands those
 * lists to the attached fragments that implement the three data interfaces, fills the text views,
 * and starts a worker that checks, downloads and caches the avatar before posting back to show it.
 * The isDestroy flag, set in onDestroy, stops the handler's cases from touching views after the
 * screen closes.
 */
package com.cyvaza.lingdou.shouye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvaza.lingdou.R;
import com.cyvaza.lingdou.adapter.HisChallengeInterFace;
import com.cyvaza.lingdou.adapter.HisOwnWorkInterface;
import com.cyvaza.lingdou.adapter.HisTieziInterFace;
import com.cyvaza.lingdou.bean.ChallengeCYInfoBean;
import com.cyvaza.lingdou.bean.MyBaByInfoBean;
import com.cyvaza.lingdou.bean.MyOwnWorksBean;
import com.cyvaza.lingdou.bean.MyTieZiBean;
import com.cyvaza.lingdou.tools.CircularImage;
import com.cyvaza.lingdou.tools.SConfig;
import com.cyvaza.lingdou.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleInfoActivity  extends FragmentActivity implements View.OnClickListener{
	/**
	 * Static, so these lists outlive the activity and are shared by every instance of it; each
	 * successful response clears and refills them, and the same list objects are then handed to
	 * the fragments.
	 */
	public static List<MyOwnWorksBean> list_hisownwork = new ArrayList<MyOwnWorksBean>();
	public static List<ChallengeCYInfoBean> list_hischallenge = new ArrayList<ChallengeCYInfoBean>();//他的挑战
	public static List<MyTieZiBean> list_histiezi = new ArrayList<MyTieZiBean>();
	/**
	 * Cleared and given exactly one profile entry per successful response; the handler reads only
	 * index 0, so that entry must be added before the 200 message is sent.
	 */
	private List<MyBaByInfoBean> list_hisMessage = new ArrayList<MyBaByInfoBean>();//他的个人信息
	
	private TextView his_nickName,his_age,his_sex,his_city,his_parise,mytitle;
	private CircularImage hishead_img;
	private View myback_img;
	private Fragment hisOwnWorkFragment,hisChallengeFragment,histieziFragment;
	private RadioButton hisownwork_text,hischallenge_text,histiezi_text;
	private ChallengeCYInfoBean challengeCYInfoBean;
	private MyBaByInfoBean babyInfo;
	private MyOwnWorksBean myOwnWorksInfo;
	private MyTieZiBean myTieZiBean;
	/**
	 * Set only in onDestroy; checked before UI work so results that arrive after the activity is
	 * gone change nothing on screen.
	 */
	private boolean isDestroy = false;
	
	private Activity activity;
	private SharedPreferences preferences;
	private String userID;
	
	/**
	 * Written by the avatar worker thread and read on the UI thread in the QUERY_TX_down case,
	 * which is only sent after this write.
	 */
	private Bitmap bitmap;
	/**
	 * Computed at construction; isExistsFilePath overwrites it with the same getSDPath plus CACHE
	 * value before each save.
	 */
	private String filePath = getSDPath()+"/LingDou/LingDouTouXiang/HisTouXiang";
	private static final String CACHE = "/LingDou/LingDouTouXiang/HisTouXiang";   //头像缓存目录
	/**
	 * These codes differ from the server codes 200, 400 and -200 that share checkHandler, so one
	 * switch can tell all of them apart.
	 */
	public static final int QUERY_TX_down = 203;//查询头像图片加载成功
	public static final int QUERY_TX_NONE = 204;//查询头像图片加载失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opened before anything else because jsonStr and the avatar file name both read the
		// stored userId from these preferences.
		preferences = this.getSharedPreferences("lingdou",MODE_PRIVATE);//获取本地登陆信息
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peopleinfo);
		activity = this;
		init();
		
		// Without a userId extra no request is made, userID stays null and the page keeps its
		// layout defaults.
		if (this.getIntent().hasExtra("userId")) {
			userID = this.getIntent().getStringExtra("userId");
			Log.i("豆豆圈出入的达人ID", ""+userID);
			if (!isDestroy) {
				getUserHomeInfo();
			}
		}
		
		/**
		 * 碎片fragment的切换
		 */
		hisOwnWorkFragment = this.getSupportFragmentManager().findFragmentById(R.id.hisOwnWorkFragment);
		hisChallengeFragment = this.getSupportFragmentManager().findFragmentById(R.id.hisChallengeFragment);
		histieziFragment = this.getSupportFragmentManager().findFragmentById(R.id.histieziFragment);
		// 开始时只显示作品标签
		getSupportFragmentManager().beginTransaction().hide(hisChallengeFragment).hide(histieziFragment).commit();
		hisownwork_text = (RadioButton) findViewById(R.id.hisownwork_text);
		hischallenge_text = (RadioButton) findViewById(R.id.hischallenge_text);
		histiezi_text = (RadioButton) findViewById(R.id.histiezi_text);
		// One listener instance serves all three tabs and switches on the clicked view's id.
		BtnOnclick btnOnclick = new BtnOnclick();
		hisownwork_text.setOnClickListener(btnOnclick);
		hischallenge_text.setOnClickListener(btnOnclick);
		histiezi_text.setOnClickListener(btnOnclick);
	}
	
	/**
	 * Because super is skipped, the framework writes no fragment or view state into outState, so a
	 * recreated activity builds fresh fragments and onCreate fetches the data again from the
	 * intent's userId.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不保存状态，也不调用父类实现
	}
	
	/**
	 * Must run after setContentView, since every lookup here searches that layout.
	 */
	private void init() {
		his_nickName = (TextView) findViewById(R.id.his_nickName);
		his_age = (TextView) findViewById(R.id.his_age);
		his_sex = (TextView) findViewById(R.id.his_sex);
		his_city = (TextView) findViewById(R.id.his_city);
		his_parise = (TextView) findViewById(R.id.his_parise);
		hishead_img = (CircularImage) findViewById(R.id.hishead_img);
		
		myback_img = findViewById(R.id.my_title_back);
		myback_img.setOnClickListener(this);
		mytitle = (TextView) findViewById(R.id.mytitle);
		mytitle.setText("他/她的主页");
	}
	/**
	 * 获取达人信息|他的个人信息的个人主页信息
	 */
	private void getUserHomeInfo() {
		// The dialog is shared through Tools and is dismissed on failure, on a parse error, or by
		// the handler; every dismissal checks isShowing first.
		Tools.showProgress(this, R.string.dialog_msg, true);
		FinalHttp fh = new FinalHttp();
		// Up to three retries, with a timeout of 5 * 1000 = 5000 ms.
		fh.configRequestExecutionRetryCount(3);
		fh.configTimeout(5 * 1000);
		AjaxParams params = new AjaxParams();
		// The whole JSON from jsonStr travels as a single form field named HTTP_RAW_POST_DATA.
		params.put("HTTP_RAW_POST_DATA",Tools.JsonObjectStr(jsonStr()));
		if (!isDestroy) {
			fh.post(SConfig.BASE_URL+SConfig.LINDOU_getUserHome, params, new AjaxCallBack<Object>() {
	
				@Override
				public void onStart() {
					super.onStart();
				}
	
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Only the dialog is closed; the static lists keep whatever the previous
					// successful load left in them.
					super.onFailure(t, errorNo, strMsg);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
	
				@Override
				public void onSuccess(Object response) {
					super.onSuccess(response);
					Log.i("他的主页所有数据", response.toString());
					// All four lists are emptied before parsing, so a reply that fails to parse
					// part-way leaves them empty or partly filled, and no message reaches the
					// handler in that case.
					if (list_hisownwork.size() > 0) {
						list_hisownwork.clear();
					}
					if (list_hischallenge.size() > 0) {
						list_hischallenge.clear();
					}
					if (list_histiezi.size() > 0) {
						list_histiezi.clear();
					}
					if (list_hisMessage.size() > 0) {
						list_hisMessage.clear();
					}
					JSONObject obj = null;
					try {
						obj = new JSONObject(response.toString());
						Message msg = new Message();
						// The code is compared as a string: "200" parses the data object, "-200"
						// forwards the server message with what = -200, and any other code
						// forwards it with what = 400. A missing code key throws JSONException.
						if (obj.getString("code").equals("200")) {
							JSONObject jsonObject = obj.getJSONObject("data");//获取data对象，从里面取jsonaarry
							
							babyInfo = new MyBaByInfoBean();//个人基本信息
							babyInfo.setChildName(jsonObject.getString("nickname"));
							babyInfo.setAge(jsonObject.getString("age"));
							babyInfo.setSex(jsonObject.getString("sex"));
							babyInfo.setArea(jsonObject.getString("area"));
							babyInfo.setPicture(jsonObject.getString("userFace"));//小孩头像
							babyInfo.setUserPraise(jsonObject.getString("userPraise"));
							list_hisMessage.add(babyInfo);
							
							// A missing key in any item throws JSONException, which ends the parse
							// at that item.
							JSONArray array_hiswork = jsonObject.getJSONArray("work");//他的作品
							for (int i = 0; i < array_hiswork.length(); i++) {
								JSONObject jsonObject_hiswork = array_hiswork.getJSONObject(i);
								myOwnWorksInfo = new MyOwnWorksBean();//他的一条作品
								myOwnWorksInfo.setWork_Title(jsonObject_hiswork.getString("threadName"));
								myOwnWorksInfo.setWork_threadId(jsonObject_hiswork.getString("threadId"));
								myOwnWorksInfo.setWork_threadType(jsonObject_hiswork.getString("threadType"));
								myOwnWorksInfo.setWork_QuanZi(jsonObject_hiswork.getString("groupName"));
								myOwnWorksInfo.setThreadTag(jsonObject_hiswork.getString("threadTag"));
								myOwnWorksInfo.setContent(jsonObject_hiswork.getString("content"));
								JSONArray array_imgList = jsonObject_hiswork.getJSONArray("imageList");
								// An empty imageList leaves the bean's image list unset rather
								// than setting an empty list.
								if (array_imgList.length() > 0) {
									List<String> list_imgs = new ArrayList<String>();
									for (int j = 0; j < array_imgList.length(); j++) {
										list_imgs.add((String)array_imgList.get(j));
									}
									myOwnWorksInfo.setImageLists(list_imgs);
								}
								myOwnWorksInfo.setVideoImage(jsonObject_hiswork.getString("videoImage"));
								myOwnWorksInfo.setVideoPath(jsonObject_hiswork.getString("video"));
								myOwnWorksInfo.setAudioPath(jsonObject_hiswork.getString("audioPath"));
								// Isaudio is forced to "0" for every work, whatever the reply
								// holds.
								myOwnWorksInfo.setIsaudio("0");
								myOwnWorksInfo.setNickname(jsonObject_hiswork.getString("nickname"));
								myOwnWorksInfo.setUserId(jsonObject_hiswork.getString("userId"));
								myOwnWorksInfo.setWork_Praise(jsonObject_hiswork.getString("threadPraise"));
								myOwnWorksInfo.setIsPraise(jsonObject_hiswork.getString("isPraise"));
								myOwnWorksInfo.setWork_Time(jsonObject_hiswork.getString("threadTime"));
								myOwnWorksInfo.setWork_Comment(jsonObject_hiswork.getString("threadComment"));
								myOwnWorksInfo.setWork_Type(jsonObject_hiswork.getString("workType"));
								list_hisownwork.add(myOwnWorksInfo);
							}
							
							// isOfficial and isJoin are read with getInt, so they must be numbers
							// or numeric strings; the other fields are read as strings.
							JSONArray array_challenge = jsonObject.getJSONArray("challenge");//他的挑战
							for (int i = 0; i < array_challenge.length(); i++) {
								JSONObject data_obj = array_challenge.getJSONObject(i);//挑战
								challengeCYInfoBean = new ChallengeCYInfoBean();
								challengeCYInfoBean.setChallengeId(data_obj.getString("challengeId"));
								challengeCYInfoBean.setProjectName(data_obj.getString("projectName"));
								challengeCYInfoBean.setChallengeImg(data_obj.getString("challengeImg"));
								challengeCYInfoBean.setChallengetypeName(data_obj.getString("challengetypeName"));
								challengeCYInfoBean.setNumber(data_obj.getString("number"));
								challengeCYInfoBean.setAge(data_obj.getString("age"));
								challengeCYInfoBean.setUserId(data_obj.getString("userId"));
								challengeCYInfoBean.setStatus(data_obj.getString("status"));
								challengeCYInfoBean.setChallengeTime(data_obj.getString("challengeTime"));
								challengeCYInfoBean.setIsOfficial(data_obj.getInt("isOfficial"));
								challengeCYInfoBean.setRewardType(data_obj.getString("rewardType"));
								challengeCYInfoBean.setIsJoin(data_obj.getInt("isJoin"));
								list_hischallenge.add(challengeCYInfoBean);
							}
							
							JSONArray array_hisTZ = jsonObject.getJSONArray("thread");//他的帖子
							for (int i = 0; i < array_hisTZ.length(); i++) {
								JSONObject jsonObject2 = array_hisTZ.getJSONObject(i);
								myTieZiBean = new MyTieZiBean();
								myTieZiBean.setTz_Title(jsonObject2.getString("threadName"));
								myTieZiBean.setTz_threadId(jsonObject2.getString("threadId"));
								myTieZiBean.setTz_threadType(jsonObject2.getString("threadType"));
								myTieZiBean.setTz_QuanZi(jsonObject2.getString("groupName"));
								myTieZiBean.setTz_threadTag(jsonObject2.getString("threadTag"));
								myTieZiBean.setTz_content(jsonObject2.getString("content"));
								JSONArray array_imgList2 = jsonObject2.getJSONArray("imageList");
								if (array_imgList2.length() > 0) {
									List<String> list_imgs2 = new ArrayList<String>();
									for (int j = 0; j < array_imgList2.length(); j++) {
										list_imgs2.add((String)array_imgList2.get(j));
									}
									myTieZiBean.setTz_imageLists(list_imgs2);
								}
								myTieZiBean.setTz_videoImage(jsonObject2.getString("videoImage"));
								myTieZiBean.setTz_videoPath(jsonObject2.getString("video"));
								myTieZiBean.setTz_audioPath(jsonObject2.getString("audioPath"));
								myTieZiBean.setIsaudio("0");
								myTieZiBean.setTz_nickname(jsonObject2.getString("nickname"));
								myTieZiBean.setTz_userId(jsonObject2.getString("userId"));
								myTieZiBean.setTz_workType(jsonObject2.getString("workType"));
								myTieZiBean.setTz_Time(jsonObject2.getString("threadTime"));
								myTieZiBean.setTz_Comment(jsonObject2.getString("threadComment"));
								list_histiezi.add(myTieZiBean);
								// Index i matches the item just added because the list was cleared
								// before the loop; for example, the third thread sits at index 2.
								Log.i("他的帖子圈子", "i:"+list_histiezi.get(i).getTz_QuanZi());
							}
							// The handler compares this exact text again before updating views, so
							// both strings must stay identical.
							msg.what = 200;
							msg.obj = "获取他的主页信息成功";
							checkHandler.sendMessage(msg);
						} else if(obj.getString("code").equals("-200") ){
							msg.what =-200;
							msg.obj =obj.getString("message");
							checkHandler.sendMessage(msg);
						}else {
		                    msg.what = 400;
		                    msg.obj = obj.getString("message");
		                    checkHandler.sendMessage(msg);
		                }
					} catch (JSONException e) {
						// A parse failure only closes the dialog; no message is sent, so the
						// profile views keep their previous contents.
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
	 * 发送给服务器的数据拼装的JSON
	 * @return:String
	 */
	private String jsonStr() {
		// Builds an object holding "uid" for the viewed user and "userId" for the viewer, whose id
		// falls back to "" when none is stored; with org.json, a null uid removes that key instead
		// of storing null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("uid", userID);// 他的uid 获取是他的个人信息
			obj.put("userId", preferences.getString("userId", ""));// 从SharedPreferences中获取的本人ID
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return obj.toString();
	}

	private HisOwnWorkInterface mHisOwnWorkInterface;
	private HisChallengeInterFace mHisChallengeInterFace;
	private HisTieziInterFace mHisTieziInterFace;
	//重写onAttachFragment()方法,
	//每个Fragment添加后，按其实现的接口保存引用，以便传递数据
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each attached fragment is stored under the first interface in this chain that it
        // implements, so a fragment implementing two of them fills only one reference. The
        // handler's success case calls all three references, so all three fragments must be
        // attached before data arrives.
        super.onAttachFragment(fragment);
        try {
            if(fragment instanceof HisOwnWorkInterface){
                mHisOwnWorkInterface = (HisOwnWorkInterface)fragment;
            }else if (fragment instanceof HisChallengeInterFace) {
            	mHisChallengeInterFace = (HisChallengeInterFace) fragment;
			}else if (fragment instanceof HisTieziInterFace) {
				mHisTieziInterFace = (HisTieziInterFace) fragment;
			}
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("--throw","activityy should implements ChallengePublicInterFace Interface");
        }
    }
	
	/**
	 * Built with the looper of the thread that runs the field initializers, which is the UI
	 * thread, so every case runs there even when the avatar worker sends the message.
	 */
	private Handler checkHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			// Non-success results dismiss the dialog here, unless destroyed. Success dismisses it
			// later, after the avatar download starts.
			if (msg.what!=200 && !isDestroy) {
				if (Tools.progressDialog.isShowing()) {
					Tools.progressDialog.dismiss();
				}
			}
			switch (msg.what)
			{
			case 200:
				if (!isDestroy) {
					if (msg.obj.toString().equals("获取他的主页信息成功")) {
						if (!isDestroy) {
							mHisOwnWorkInterface.setMyOwnWorksBean(list_hisownwork);
							mHisChallengeInterFace.setHisChallenge(list_hischallenge);
							mHisTieziInterFace.setHisTieZi(list_histiezi);
							
							// Sex "3" overrides the age with "0岁" and sets the label to "怀孕中"; "2"
							// gives "小王子" and "1" gives "小公主". For example, sex "2" with age "4"
							// shows "4岁" and "小王子", and any other sex code leaves the sex view
							// unchanged.
							his_nickName.setText(list_hisMessage.get(0).getChildName());
							if (list_hisMessage.get(0).getSex().equals("3")) {
								his_age.setText("0岁");
							}else {
								his_age.setText(list_hisMessage.get(0).getAge()+"岁");
							}
							if (list_hisMessage.get(0).getSex().equals("2")) {
								his_sex.setText("小王子");
							}else if (list_hisMessage.get(0).getSex().equals("1")) {
								his_sex.setText("小公主");
							}else if (list_hisMessage.get(0).getSex().equals("3")) {
								his_sex.setText("怀孕中");
							}
							his_city.setText(list_hisMessage.get(0).getArea());
							his_parise.setText(list_hisMessage.get(0).getUserPraise());
							// With an empty picture path no download starts and no avatar message
							// is sent, so the layout's default image stays.
							if (!list_hisMessage.get(0).getPicture().isEmpty()) {
								//启用线程异步下载网络图片保存到手机本地并显示
								new Thread(){
									public void run() {
										try {
											//取出该条目的头像imgurl,该变量用于下载图片
											String head_url = SConfig.BASE_URL_IMG+list_hisMessage.get(0).getPicture();
											
											// Escaped slashes from the JSON are unescaped first,
											// so "face\/1.png" becomes "face/1.png". checkURL and
											// openStream then make two separate requests to the
											// same URL.
											if (checkURL(head_url.replace("\\/", "/"))) {
												URL url = new URL(head_url.replace("\\/", "/"));
												InputStream is = url.openStream();
												try {
												bitmap = BitmapFactory.decodeStream(is);
												// The cache file name uses the viewer's own stored
												// userId, giving "user_Id=42lindouHisTx.png" for id
												// 42, so every profile visited writes the same file.
												savePic(bitmap, "user_Id="+preferences.getString("userId", "")+"lindouHisTx.png");//缓存图片到系统文件-》保存文件
												
												// Sent only after the bitmap field is set and saved,
												// so the UI thread finds the decoded image when this
												// message arrives.
												Message msg = new Message();
												msg.what=QUERY_TX_down;
												msg.obj = "更新图片";
												checkHandler.sendMessage(msg);		//-》通知主线程更新显示
												
												} finally {
													is.close();
												}
											} else {
												Message msg = new Message();
												msg.what=QUERY_TX_NONE;
												msg.obj = "没有图片";
												checkHandler.sendMessage(msg);		//-》通知主线程更新显示
											}
										} catch (Exception e) {
											// Any failure in download, decode or save is only
											// printed, and no avatar message is sent.
											e.printStackTrace();
										}}}.start();}
							
							if (Tools.progressDialog.isShowing()) {
								Tools.progressDialog.dismiss();
							}
						}
					}
				}
				
				break;

			// Reached for any server code other than "200" and "-200".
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
			// Both avatar codes are not 200, so the check at the top of handleMessage has already
			// closed the dialog before these cases run.
			case QUERY_TX_down:
				if (!isDestroy) {
					hishead_img.setImageBitmap(bitmap);
					if (Tools.progressDialog.isShowing()) {
						Tools.progressDialog.dismiss();
					}
				}
				break;	
				
			case QUERY_TX_NONE:
				if (!isDestroy) {
					hishead_img.setImageResource(R.drawable.head_portrait);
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
	 * 检测URL是否可访问（响应码为200）
	 * @return:boolean
	 */
	public boolean checkURL(String url) {
		// Returns true only when the server answers exactly 200; a malformed URL, an I/O error or
		// any other status gives false. It does network I/O, so it must run off the UI thread, as
		// it does in the avatar worker.
		boolean value = false;
		HttpURLConnection con = null;

		try {
			URL Url = new URL(url);
			con = (HttpURLConnection) Url.openConnection();
			if (con.getResponseCode() == 200)
				value = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				// The connection is released whether the request succeeded or threw.
				con.disconnect();
			}
		}

		return value;
	}
	/**
	 * 保存图片
	 */
	public void savePic(Bitmap pic, final String strFileName) {
		// isExistsFilePath also creates the cache directory, so it must run before the output
		// stream opens.
		String filePath = isExistsFilePath();//判断以及获取文件存放路径
		
		String imageName=strFileName;

		File file = new File(filePath, imageName);

		// A file with the same name is deleted first, so the newest avatar replaces the old one.
		if (file.exists()) {// 如果该文件夹中存在当前发送文件的同名文件，则删除本地的这个文件
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (null != fos) {
				// PNG is lossless, so the quality value 90 does not change the output.
				pic.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			// A missing or unwritable directory, as when no card is mounted, lands here and the
			// image is not cached.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * When no card is mounted, getSDPath returns an empty string, so the path becomes the bare
	 * CACHE path from the filesystem root.
	 */
	private String isExistsFilePath() {
		filePath = getSDPath() + CACHE;//判断以及获取文件存放路径
		File file = new File(filePath);
		if (!file.exists()) {
			// mkdirs creates every missing parent directory in one call.
			file.mkdirs();
		}
		return filePath;
	}
	/**
	 * 获取SD卡根目录路径
	 * 
	 * @return
	 */
	private String getSDPath() {
		// Returns the external storage root when it is mounted; otherwise it logs and returns an
		// empty string instead of null, so callers can always concatenate onto it.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			Log.e("ERROR", "没有内存卡");
		}
		return sdDir == null ? "" : sdDir.toString();
	}
	
	@Override
	public void onDestroy() {
		// The flag stops any message posted later, such as a late network reply or the avatar
		// worker's result, and removeCallbacksAndMessages(null) drops everything already queued on
		// this handler.
		super.onDestroy();
		isDestroy = true;
		checkHandler.removeCallbacksAndMessages(null);
		checkHandler.removeCallbacks(null);
	}
	@Override
	public void onClick(View v) {
		// Only the title bar's back view is routed here; the tab buttons use BtnOnclick.
		switch (v.getId()) {
		case R.id.my_title_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Each tab case commits three separate transactions that show the chosen fragment and hide the
	 * other two, then moves the underline drawable to the chosen button.
	 */
	private class BtnOnclick implements View.OnClickListener {
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hisownwork_text:
			getSupportFragmentManager().beginTransaction().show(hisOwnWorkFragment).commit();
			getSupportFragmentManager().beginTransaction().hide(hisChallengeFragment).commit();
			getSupportFragmentManager().beginTransaction().hide(histieziFragment).commit();
			//设置下面的滑块
			if (hisownwork_text.isChecked()) {
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// drawable's minimum size. The underline is added only when the clicked button is
				// checked, while the other two buttons are always cleared.
				Drawable drawable = getResources().getDrawable(R.drawable.linehis);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        //setCompoundDrawables()这个方法代表在 TextView 的左上右下，分别放置一个图片：
		        hisownwork_text.setCompoundDrawables(null, null, null, drawable);
			}
			hischallenge_text.setCompoundDrawables(null, null, null, null);
			histiezi_text.setCompoundDrawables(null, null, null, null);
			break;
			
		case R.id.hischallenge_text:
			getSupportFragmentManager().beginTransaction().hide(hisOwnWorkFragment).commit();
			getSupportFragmentManager().beginTransaction().show(hisChallengeFragment).commit();
			getSupportFragmentManager().beginTransaction().hide(histieziFragment).commit();
			//设置下面的滑块
			if (hischallenge_text.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.linehis);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        //setCompoundDrawables()这个方法代表在 TextView 的左上右下，分别放置一个图片：
		        hischallenge_text.setCompoundDrawables(null, null, null, drawable);
			}
			hisownwork_text.setCompoundDrawables(null, null, null, null);
			histiezi_text.setCompoundDrawables(null, null, null, null);
			break;
			
		case R.id.histiezi_text:
			getSupportFragmentManager().beginTransaction().hide(hisOwnWorkFragment).commit();
			getSupportFragmentManager().beginTransaction().hide(hisChallengeFragment).commit();
			getSupportFragmentManager().beginTransaction().show(histieziFragment).commit();
			//设置下面的滑块
			if (histiezi_text.isChecked()) {
				Drawable drawable = getResources().getDrawable(R.drawable.linehis);
		        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        //setCompoundDrawables()这个方法代表在 TextView 的左上右下，分别放置一个图片：
		        histiezi_text.setCompoundDrawables(null, null, null, drawable);
			}
			hisownwork_text.setCompoundDrawables(null, null, null, null);
			hischallenge_text.setCompoundDrawables(null, null, null, null);
			break;

		default:
			break;
		}
	}

}
}
