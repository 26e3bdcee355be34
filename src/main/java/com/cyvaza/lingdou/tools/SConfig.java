/*
 * Process-wide mutable static state shared across screens: chosen city and area names and ids for
 * each form, screen metrics, device identifiers, and update and unread flags. It also holds the
 * server base URLs, response codes, API method names and integer screen codes. Fields start empty
 * or zero and keep the last value written for as long as the process lives, and no access is
 * synchronized. Method names are appended to BASE_URL to form request addresses.
 */
package com.cyvaza.lingdou.tools;

public class SConfig {

	/**
	 * Each form (register, my info, new address and edit address) has its own name and id fields,
	 * so a pick in one form leaves the others untouched.
	 */
	public static String register_city = "";// 注册公用不同地方不同
	public static String register_city_id = "";
	public static String register_area = "";
	public static String register_area_id = "";

	public static String my_city = "";// 我的不同地方不同
	public static String my_city_id = "";
	public static String my_area = "";
	public static String my_area_id = "";

	public static String newaddress_city = "";// 添加收货地址不同地方不同
	public static String newaddress_city_id = "";
	public static String newaddress_area = "";
	public static String newaddress_area_id = "";

	public static String editoraddress_city = "";// 编辑收货地址不同地方不同
	public static String editoraddress_city_id = "";
	public static String editoraddress_area = "";
	public static String editoraddress_area_id = "";

	public static String my_infomation_refresh = "";// 判断是否第一次进入消息页面
	public static String my_notReadinfomation_refresh = "";// 判断是否第一次进入未读消息页面
	public static String my_phone = "";// 用户手机号

	/**
	 * The screen metrics default to zero until something assigns them, so any calculation that
	 * divides by them must run after they are filled in.
	 */
	public static int screen_width; // 屏幕宽
	public static int screen_height; // 屏幕高
	public static int screen_densityDpi; // 每英寸点数
	public static double screen_scaledDensity; // 字体比率
	public static double screen_aspectRatio; // 宽高比
	public static int screen_notification_height;
	public static int NotReadMessage = 0;// 是否存在未读消息

	public static String ifchecked = "";// 判断是注册还是忘记密码页面跳转过去的绑定手机页面
	public static final String backage = "com.cyvaza.lingdou";
	public static int sdkVersion;

	public static String Phone; // 获取手机型号
	public static int isIsReport = 0; // 用在我的页面判断是否更新版本（0表示默认 1表示需要更新版本
										// 2表示已经更新版本）
	public static String isUpdateDDQ = "no";
	public static String Simimei;
	public static String imei; // 唯一标识符
	public static String imsi; // 手机实名认证识别码 包含（MCC+MNC）

	public static String waitReceivedAward_address = "";// 中奖待领取地址

	public static String ua;

	public static String ddq_fenlei = "0";// 添加酬吧默认自动添加到全部类型
	public static String challenge_zy_fb = "0";// 添加专业活动默认自动添加到同城发布

	/**
	 * The server root comes from the lingdou.server system property, falling back to the default
	 * host when the property is unset. It is read once, at class initialization.
	 */
	public static String BASE_URL_IMG = System.getProperty("lingdou.server", "http://lingdou.example");

	/**
	 * BASE_WWW and BASE_URL are computed from BASE_URL_IMG at initialization, so reassigning
	 * BASE_URL_IMG later does not change them.
	 */
	public static String BASE_WWW = BASE_URL_IMG;

	/**
	 * For example, BASE_URL plus LINDOU_login gives the root followed by
	 * "/index.php?c=server&m=login".
	 */
	public static String BASE_URL = BASE_WWW + "/index.php?c=server&m=";

	// 成功为200，失败为400
	public static final int CODE_SUCCESS = 200; // 请求成功码
	public static final int CODE_FAILURE = 400; // 请求失败码
	/**
	 * This is the negative value -200, kept separate from CODE_FAILURE.
	 */
	public static final int CODE_FAILURE_200 = -200;// 请求失败码

	/**
	 * 
	 * 接口--地址
	 */
	public static String LINDOU_VERIFYCODE = "verifyCode"; // 获取验证码
	/**
	 * Each value is the server method name appended to BASE_URL, and some differ from the field
	 * name. For example, LINDOU_getVersion sends "getversion" and LINDOU_changePassword sends
	 * "change_password". None of these fields are final, so any assignment changes every later
	 * request that uses them.
	 */
	public static String LINDOU_register = "register";// 快速注册
	public static String LINDOU_login = "login";// 登陆
	public static String LINDOU_verifyUser = "verifyUser";// 验证用户
	public static String LINDOU_changePassword = "change_password";// 修改密码
	public static String LINDOU_find_password = "find_password";// 找回密码
	public static String LINDOU_getUserInfo = "getUserInfo";// 获取用户信息
	public static String LINDOU_modifyUserInfo = "modifyUserInfo";// 修改用户信息
	public static String LINDOU_getMessage = "getMessage";// 获取用户消息
	public static String LINDOU_setReadMessage = "setReadMessage";// 设置已读消息
	public static String LINDOU_removeMessage = "removeMessage";// 删除用户消息
	public static String LINDOU_setUserReward = "setUserReward";// 用户添加奖品
	public static String LINDOU_ssoLogin = "ssoLogin";// 第三方登陆
	public static String LINDOU_getAddress = "getAddress";// 获取地址
	public static String LINDOU_saveAddress = "saveAddress";// 添加收货地址
	public static String LINDOU_removeAddress = "removeAddress";// 删除收货地址
	public static String LINDOU_getUserThread = "getUserThread";// 获取发帖列表
	public static String LINDOU_searchUserReward = "searchUserReward";// 获取我的奖品列表
	public static String LINDOU_getUserRewardDetail = "getUserRewardDetail";// 获取我的奖品详情
	public static String LINDOU_getChallengeType = "getChallengeType";// 获取活动状态年月
	public static String LINDOU_getUserChallenge = "getUserChallenge";// 获取活动列表
	public static String LINDOU_searchUserChallenge = "searchUserChallenge";// 获取活动列表(记录)
	public static String LINDOU_getArea = "getArea";// 获取地区
	public static String LINDOU_getGroup = "getGroup"; // 获取加入的酬吧
	public static String LINGOU_popGroup = "popGroup";// 踢选手
	public static String LINGOU_pushGroup = "pushGroup";// 求加入
	public static String LINGOU_searchGroup = "searchGroup";// 关键字搜索酬吧
	public static String LINDOU_getGroupType = "getGroupType";// 获取类型
	public static String LINDOU_getGroupByType = "getGroupByType";// 获取酬吧列表(类型)
	public static String LINDOU_getGroupAll = "getGroupAll";// 获取所有酬吧列表
	public static String LINDOU_getUserGroup = "getUserGroup";// 获取用户酬吧
	public static String LINDOU_getGroupDetail = "getGroupDetail";// 获取酬吧详情
	public static String LINDOU_getThread = "getThread";// 获取热门、最新帖子
	public static String LINDOU_getThreadDetail = "getThreadDetail";// 获取热门、最新帖子详情
	public static String LINDOU_setThreadReport = "setThreadReport";// 举报帖子
	public static String LINDOU_setThreadPraise = "setThreadPraise";// 酬赞
	public static String LINDOU_cancelThreadPraise = "cancelThreadPraise";// 取消酬赞
	public static String LINDOU_getHistoryThread = "getHistoryThread";// 获取历史酬吧
	public static String LINDOU_saveThread = "saveThread";// 发起讨论
	public static String LINDOU_saveComment = "saveComment";// 发表评论
	public static String LINDOU_removeComment = "removeComment";// 删除评论
	public static String LINDOU_getChallengeByType = "getChallengeByType";// 发现活动列表
	public static String LINDOU_getChallengeProject = "getChallengeProject";// 获取高级选项
	public static String LINDOU_saveChallenge = "saveChallenge";// 发布活动
	public static String LINDOU_getChallengeDetail = "getChallengeDetail";// 活动详情
	public static String LINDOU_getChallengeByUser = "getChallengeByUser";// 活动参与人
	public static String LINDOU_setChallengeReport = "setChallengeReport";// 举报活动
	public static String LINDOU_getHistoryChallenge = "getHistoryChallenge";// 历史活动
	public static String LINDOU_getChallengeIndex = "getChallengeIndex";// 活动推荐
	public static String LINDOU_saveUserChallenge = "saveUserChallenge";// 申请参加活动
	public static String LINDOU_getUserShare = "getUserShare";// （获取用户分享信息）
	public static String LINDOU_saveAttention = "saveAttention";// 关注用户
	public static String LINDOU_cancelAttention = "cancelAttention";// 取消关注用户
	public static String LINDOU_getSuccessReward = "getSuccessReward";// 获取中奖名单
	public static String LINDOU_create_child = "create_child";// 创建子群
	public static String LINDOU_getFocus = "getFocus";// 获取焦点图
	public static String LINDOU_getHotGroup = "getHotGroup";// 热门搜索
	public static String LINDOU_getUnreadCount = "getUnreadCount";// 未读消息
	public static String LINDOU_getHotChallenge = "getHotChallenge";// 最热活动标签
	public static String LINDOU_getSearchCache = "getSearchCache";// 历史搜索缓存
	public static String LINDOU_search = "search";// 搜索
	public static String LINDOU_getComment = "getComment";// 获取评论
	public static String LINDOU_getUserHome = "getUserHome";// 获取用户中心
	public static String LINDOU_setPrintReward = "setPrintReward";// 设置打印状态
	public static String LINDOU_getVersion = "getversion";// 检查更新
	public static String LINDOU_getAllUserGroup = "getAllUserGroup";// 获取我的酬吧列表

	/**
	 * Four distinct codes from 2000 to 2003, so a receiver can tell the screens apart by value
	 * alone.
	 */
	public static final int challenge_go_video = 2000; // 编辑页跳转到录视频页
	public static final int DouGroupDetailInfo = 2001; // 酬吧详情界面
	public static final int ChallengeDetailsFB = 2002; // 反馈篇界面
	public static final int ChallengeDetailsTools = 2003; // 实物道具界面

}
