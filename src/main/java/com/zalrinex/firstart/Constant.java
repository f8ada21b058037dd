/*
 * Holds the app-wide constants: the shared preference file name and the keys that SPUtil reads and
 * writes, the labels for the four listing kinds, request codes for picking and deleting images,
 * paging values, server addresses and a few mutable statics. Other classes read these values
 * directly and never create an instance.
 */
package com.zalrinex.firstart;

import android.os.Environment;

public class Constant {
	/**
	 * The SP_ constants below are keys into this file. AboutActivity and ErrorToken pass them to
	 * SPUtil get and put.
	 */
	public static final String SHARE_PREFERENCE="sp_first_art";//share preference文件名
	public static final String SP_IDENTITY = "identity"; // 保存的身份信息
	public static final String SP_TOKEN = "token"; // 令牌
	public static final String SP_PIC_URL = "sp_pic_url"; // 头像图片地址
	public static final String SP_WEB_URL = "sp_web_url";
	public static final String SP_REDAYS = "reDays"; // 会员到期时间
	
	public static final String SP_PHONE_NUMBER = "phoneNumber"; // 手机号
	public static final String SP_ROLE_ID = "roleId"; // 角色身份
	public static final String SP_ISMENBER = "isMember"; // 是否为会员
	public static final String SP_USER_ID = "userId"; // 用户id
	public static final String SP_ADDRESS = "address"; // 家庭住址
	
	public static final String SP_GALLERY_AD_IMAGE = "gallery_ad_image"; // 画廊
	public static final String SP_GALLERY_AD_WEBURL = "gallery_ad_weburl";
	public static final String SP_ARTIST_AD_IMAGE = "artist_ad_image"; // 艺术家
	public static final String SP_ARTIST_AD_WEBURL = "artist_ad_weburl";
	public static final String SP_EXHIBITION_AD_IMAGE = "exhibition_ad_image"; // 画展
	public static final String SP_EXHIBITION_AD_WEBURL = "exhibition_ad_weburl";
	public static final String SP_AUCTION_AD_IMAGE = "auction_ad_image"; // 拍卖
	public static final String SP_AUCTION_AD_WEBURL = "auction_ad_weburl";
	
	public static final String SP_ABOUTUS_BRIEF= "aboutus_brief";  //APP简介
	public static final String SP_ABOUTUS_EMAIL= "aboutus_email";  //客服邮箱
	public static final String SP_ABOUTUS_PROTOCAL= "aboutus_protocal";  //使用协议
	
	public static final String ERROR_CONNECT_TO_SERVER = "与服务器连接出现异常";
	/**
	 * This field is not final and starts as null. Any class can reassign it at runtime, so it
	 * holds shared state rather than a constant.
	 */
	public static String WHAT_ATY;
	public final static String EXHIBITIONUPLOAD_ATY = "exhibition_upload_activity";
	public final static String GALLERYUPLOAD_ATY = "gallery_upload_activity";
	public final static String ARTISTUPLOAD_ATY = "artist_upload_activity";
	public final static String AUCTIONUPLOAD_ATY = "auction_upload_activity";
	public final static String ART_STYLE= "art_style";
	public static final String ID_AUCTION = "拍卖";
	public static final String ID_GALLERY = "画廊";
	public static final String ID_ARTIST = "艺术家";
	public static final String ID_EXHIBITION = "画展";

	/**
	 * The six codes all differ, so a result handler can tell camera, gallery and delete requests
	 * apart, and tell auction requests from the other requests.
	 */
	public static final int TAKE_PICTURE_FROM_CAMERA = 100;
	public static final int TAKE_PICTURE_FROM_GALLERY = 200;
	public static final int TAKE_AUCTION_PICTURE_FROM_CAMERA = 150;
	public static final int TAKE_AUCTION_PICTURE_FROM_GALLERY = 250;
	public static final int DELETE_IMAGE = 300;
	public static final int DELETE_AUCTION_IMAGE = 350;

	/**
	 * Paging starts at index 1, not 0. Each page holds 7 items.
	 */
	public static final int PAGE_SIZE = 7;
	public static final int START_INDEX = 1;

	// 网络请求返回代码
	public static final int REQUEST_ERROR_TOKEN = 10004;
	/**
	 * Compared with the integer "status" field of a JSON reply, as AboutActivity does. Any other
	 * value counts as a failure.
	 */
	public static final int REQUEST_SUCCESS_CODE = 200;
	/**
	 * Endpoints are built by appending a path to this base, for example SERVER_URL +
	 * "queryAboutUs".
	 */
	public final static String SERVER_URL = "https://api.service-host.example/OneArt/";
	public final static String SERVER_AD_URL = SERVER_URL + "adUpload/";
	public final static String AD_DIR = ".FirstArtHides";// 图片目录
	public final static String IMG_NAME = "Ad.jpg";
	/**
	 * This value is computed once, when the class is first loaded. It is the external storage root
	 * followed by "/syscamera.jpg", and it does not change for the rest of the process.
	 */
	public final static String FILE_PATH = Environment 								// 头像存放路径
			.getExternalStorageDirectory()
			+ "/syscamera.jpg";
	/**
	 * This key has the same value as SP_PHONE_NUMBER, so both constants address one preference
	 * entry.
	 */
	public static final String PHONE_NUMBER = "phoneNumber"; // 登陆手机号
	/**
	 * This field is not final and defaults to 0 until some code assigns it.
	 */
	public static int PIC_NUMBER;
}
