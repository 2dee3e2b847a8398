/*
 * Builds the request URLs for the app's HTTP endpoints and performs the multipart photo uploads.
 * Most URL methods go through buildUrl, which writes the host and path followed by a fixed query
 * of ver, verCode, osId and deviceId, so each caller only appends its own '&name=value' pairs. The
 * three upload methods build a multipart entity that carries the same identifying fields as form
 * parts, plus the photo metadata. Each one POSTs to /photo/add on apiHost and reads imageUrl out
 * of the JSON reply, throwing on any other answer; uploadPhotoAsync runs uploadPhoto on a new
 * thread and reports through UploadCallback. The static state is apiHost, fixed when the class
 * loads, and sharedParams, which initSharedParams must fill before initialUrl reads it.
 */
package com.renvomex.videostore.utils;

import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.AppConfig;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.GenderManager;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ProgressMultipartEntity.ProgressListener;
import com.youku.analytics.data.Device;
import com.youku.analytics.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * API调用
 * <p>
 * Java系统属性 {@code videostore.host}（如 http://127.0.0.1:8080）设置时，替换这里各个域名
 * （接口、联想词、专辑直达、统计、设备注册）的协议和主机部分，让应用连到本地服务；
 * 不设置时使用代码中的域名。须在本类加载前设置。
 */
public final class SokuApi{
	
	/** 替换所有域名的系统属性名 */
	public static final String HOST_PROPERTY = "videostore.host";

	/** 返回域名：设置了videostore.host时用它代替 */
	public static String host(String namedHost){
		String base = System.getProperty(HOST_PROPERTY);
		// A null or empty property counts as unset. The base is used as given and callers append
		// paths that start with '/', so the base needs the scheme and no trailing slash.
		return TextUtils.isEmpty(base) ? namedHost : base;
	}

	/** 外部接口域名 */
	public static final String apiHost = host(SokuApp.debugMode ? "http://test.api.app.videoapp.example" : "http://api.app.videoapp.example");
	public static long lastRequestTime = 0L;
	
	static long lastCheckTime = 0L;
	

	public static String sysButtonUrl(){
		String url = buildV1Url("/sys/button");
		return url;
	}
	
	/**
	 * 通用的调接口地址生成器
	 * @param host
	 * @param path
	 * @param ver 1调v1的接口，2调v2的接口
	 * @return
	 */
	private static String buildUrl(String host, String path, int ver){
		StringBuilder urlb = new StringBuilder();
		
		// The path must begin with '/' and must not carry its own query, because '?ver=' is
		// appended right after it. Every later parameter in this class is then joined with '&'.
		urlb.append(host).append(path);

		urlb.append("?ver=").append(ver);

		urlb.append("&verCode=").append(AppInfo.versionCode);

		urlb.append("&osId=").append(android.os.Build.VERSION.SDK_INT);

		// Tools.getGUID runs on every build. Example: buildV1Url("/channel/list") yields apiHost +
		// "/channel/list?ver=1&verCode=" + versionCode + "&osId=" + SDK_INT + "&deviceId=" + GUID.
		// The upload methods send these same four fields as form parts.
		urlb.append("&deviceId=").append(Tools.getGUID(SokuApp.getInstance()));

		return urlb.toString();
	}
	
	/**
	 * v2 URLs differ from v1 only in the ver value; the host and the other fixed fields are the
	 * same.
	 */
	private static String buildV2Url(String path){
		return buildUrl(apiHost, path, 2);
	}
	
	private static String buildV1Url(String path){
		return buildUrl(apiHost, path, 1);
	}
	
	/**
	 * 根据id和类型判断该用户是否已对该视频或专辑喜欢
	 * @param type
	 * @param id
	 * @return
	 */
	public static String loveStatusUrl(int type, long id){
		String url = buildV1Url("/love/getLoveByPoFoId");
		String fullUrl = url + "&type=" + type + "&id=" + id;
		return fullUrl;
	}

	/**
	 * 将视频添加到用户某专辑
	 * @return
	 */
	public static String myLoveAddUrl(long folderId, int collectionType){
		String url = buildV1Url("/mylove/add");
		// The type parameter carries the typeStyles entry looked up by collectionType, not the
		// number itself, and concatenation prints whatever that lookup returns.
		String fullUrl = url + "&folderId=" + folderId + "&type=" + VideoType.typeStyles.get(collectionType);
		return fullUrl;
	}


	/**
	 * 移除用户某专辑
	 * @return
	 */
	public static String myLoveDeleteUrl(long folderId, int collectionType){
		String url = buildV1Url("/mylove/delete");
		String fullUrl = url + "&folderId=" + folderId + "&type=" + VideoType.typeStyles.get(collectionType);
		return fullUrl;
	}


	/**
	 * 查询收藏夹中最新节目列表
	 * @return
	 */
	public static String myLoveNewNumUrl(JSONArray folders){
		String url = buildV1Url("/mylove/findMyLoveNewNum");
		// The folder array is serialized to JSON and URL-encoded so its braces, quotes and commas
		// travel as one query value.
		String fullUrl = url + "&myLoveJson=" + URLEncoder.encode(folders.toJSONString());
		return fullUrl;
	}

	/**
	 * 视频上传/下拉刷新
	 * @return
	 */
	public static String videoRefreshUrl(long lastXid, int upDown, int channelId){
		String url = buildV1Url("/video/refresh");
		String fullUrl = url + "&group=" + lastXid + "&page=" + upDown + "&upDown=" + channelId;
		return fullUrl;
	}



	/**
	 * 获取短视频【分页】
	 * @return
	 */
	public static String shortVideoUrl(int upDown, int page){
		String url = buildV2Url("/shortVideo/getData");
		String fullUrl = url +"&page="+upDown+"&upDown="+page;
		return fullUrl;
	}
	
	/**
	 * 获取精选列表
	 * @return
	 */
	public static String shortVideoExcellentUrl(){
		String url = buildV1Url("/shortVideo/excellentData");
		return url;
	}

	/**
	 * 弹幕列表
	 * @return
	 */
	public static String barrageListUrl(String imageId){
		String url = buildV1Url("/barrage/list");
		String fullUrl = url + "&imageid=" + imageId;
		return fullUrl;
	}
	
	/**
	 * 发布新的弹幕
	 * @return
	 */
	public static String barrageAddUrl(String imageId, String barrageText, long barrageTimeSes, long barrageTimeMil, int barrageColor){
		String encodedText = null;
		String fullUrl = null;
		try {
			// Only the free text is percent-encoded, because it may hold spaces, '&' or non-ASCII
			// characters. If encoding throws, fullUrl stays null and null is returned instead of a
			// URL.
			encodedText = URLEncoder.encode(barrageText, "UTF-8");
			String url = buildV1Url("/barrage/add");
			 // time carries barrageTimeSes and createTime carries barrageTimeMil; color is the int
			 // as given.
			 fullUrl = url + "&imageid=" + imageId + "&context=" + encodedText + "&time=" + barrageTimeSes +"&createTime=" + barrageTimeMil +"&color=" +barrageColor;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fullUrl;
	}

	/**
	 * 专辑频道列表
	 * @return
	 */
	public static String channelListUrl(){
		String url = buildV1Url("/channel/list");
		return url;
	}

	/**
	 * 专辑列表
	 * @return
	 */
	public static String folderListUrl(int page){
		String url = buildV1Url("/folder/list");
		if (0 > 0)
			url += "&channelId=" + 0;
		// pageSize is fixed at 20 for this list.
		String fullUrl = url + "&page=" + page+"&pageSize=20";
		return  fullUrl;
	}

	/**
	 * 专辑视频列表
	 * @return
	 */
	public static String folderVideoListUrl(long folderid, int page){
		String url = buildV1Url("/folder/videoList");
		// The parameter name is sent as folerId; folderVideoListByVidUrl uses the same name, so
		// both must change together.
		String fullUrl = url + "&folerId=" + folderid + "&page=" + page;
		return fullUrl;
	}
	
	public static String folderVideoListByVidUrl(long folderid, int page,String vid){
		String url = buildV1Url("/folder/videoList");
		String fullUrl = url + "&folerId=" + folderid + "&page=" + page;
		// encodeVid is added only when vid is non-null and page is at most 1. Example: page 1 with
		// a vid carries encodeVid, while page 2 with the same vid does not.
		if (vid != null && page <= 1) {
			fullUrl += "&encodeVid=" + vid;
		}
		return fullUrl;

	}

	/**
	 * 获取相关专辑的接口
	 * @return
	 */
	public static String relatedVideosUrl(String encodeVid){
		String url = buildV1Url("/video/related");
		// apptype, pg, module and pl are constants sent with every related-videos request.
		String fullUrl = url + "&encodeVid=" + encodeVid + "&apptype=1&pg=1&module=1&pl=19";
		return fullUrl;
	}
	
	/**
	 * 搜索专辑直达
	 * @return
	 */
	public static String searchDirectUrl(long folderid){
		// The named host is passed through host() at call time instead of using apiHost, and the
		// request is always version 1. The folder id goes in key, with type=show.
		String baseUrl = SokuApi.buildUrl(host("http://api.app.videoapp.example"), "/searches/app/direct/getData", 1);
		String fullUrl = baseUrl + "&type=show&key=" + folderid;
		return fullUrl;
	}
	
	/**
	 * 检测app更新接口
	 * @return
	 */
	public static String checkUpdateUrl(){
		String url = buildV1Url("/app/checkUpdate");
		// ditch carries the analytics app key, and os repeats the SDK level that buildUrl already
		// sent as osId.
		String fullUrl = url + "&ditch=" + AppConfig.analyticsAppKey + "&os=" + android.os.Build.VERSION.SDK_INT;
		return fullUrl;
	}

	/**
	 * 反馈意见
	 * @return
	 */
	public static String feedbackUrl(String content, String contact){
		StringBuilder url = new StringBuilder();
		
		url.append(buildV1Url("/feedback/add"));

		url.append("&appVer=").append(AppInfo.versionCode);
		
		// content is always encoded, so it must be non-null. contact, mac, os and model are added
		// only when non-empty, while networkType is always sent as the string form of
		// CommonUtil.getNetworkType().
		url.append("&content=").append(URLEncoder.encode(content));
		
		if (!TextUtils.isEmpty(contact)) {
			url.append("&contact=").append(URLEncoder.encode(contact));
		}

		String mac = Tools.getMacAddress(SokuApp.getInstance());
		if (!TextUtils.isEmpty(mac))
			url.append("&mac=").append(URLEncoder.encode(mac));

		String osver = android.os.Build.VERSION.RELEASE;
		if (!TextUtils.isEmpty(osver)) {
			url.append("&os=").append(URLEncoder.encode(osver));
		}
		String model = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
        	url.append("&model=").append(URLEncoder.encode(model));
        } 
		
		String networkType = String.valueOf(CommonUtil.getNetworkType());
		url.append("&networkType=").append(networkType);
		
		return url.toString();
	}

	
	/**
	 * 联想搜索词的接口前缀
	 * @return
	 */
	public static String keywordTipPrefix(){
		// The keyword is the literal '~' and is appended without encoding.
		return host("http://tip.videoapp.example") + "/searches/app/kubox/v2/by_keyword.json?keyword=~";
	}
	
	/**
	 * 联想搜索词的接口
	 * @return
	 */
	public static String keywordTipUrl(String keyword){
		String url = "";
		try {
			String keyword2 = URLEncoder.encode(keyword, "UTF-8");
			url = host("http://tip.videoapp.example") + "/searches/app/kubox/v2/by_keyword.json?keyword=" + keyword2;
		} catch (UnsupportedEncodingException e4) {
		}
		return url;
	}
	
	/**
	 * 搜索
	 * @return
	 */
	public static String searchMergeUrl(String keyword,String orderField,int currentPage,int cateId,int isopv){
		String type = "";
		String url = "";
		try {
			// Encoding runs before the base URL is built, so an encoding failure leaves url as the
			// empty string and that is returned.
			String keyword2 = URLEncoder.encode(keyword, "UTF-8");
			url = buildV1Url("/search/searchMerge");

			url += "&keyword=" + keyword2;
			// The cateId parameter is a comma-joined list of eight VideoTypeMode values and is the
			// same on every search. The method's own cateId argument is sent as type, and isopv is
			// sent as noqc.
			type += VideoType.VideoTypeMode.电视剧.getValue()+","+
					VideoType.VideoTypeMode.动漫.getValue()+","+
					VideoType.VideoTypeMode.教育.getValue()+","+
					VideoType.VideoTypeMode.电影.getValue()+","+
					VideoType.VideoTypeMode.纪录片.getValue()+","+
					VideoType.VideoTypeMode.综艺.getValue()+","+
					VideoType.VideoTypeMode.资讯.getValue()+","+
					VideoType.VideoTypeMode.电影系列.getValue();

			url += "&cateId="+type;
			url += "&device=1";
			url += "&orderfield=" + orderField;
			url += "&curpage=" + currentPage;
			url += "&type=" + cateId;
			url += "&noqc=" + isopv;
		} catch (UnsupportedEncodingException e4) {
		}
		return url;
	}

	
	/**
	 * 首页频道显示规则列表接口 
	 * @return
	 */
	public static String showSiteUrl(){
		String url = buildV1Url("/channel/findAllShowSite");
		return  url;
	}
	
	/**
	 * 小视频海报页广告接口
	 * @return
	 */
	public static String publicityUrl(){
		String url = buildV1Url("/publicity/findPublicityContent");
		return  url;
	}

	
	/**
	 * 发现下所有专辑
	 * @return
	 */
	public static String foundFolderListUrl(long channelId, int page) {
		String url = buildV1Url("/folder/foundList");
		// channelId is added only when it is positive, so 0 or a negative id omits it. pageSize is
		// fixed at 10 here.
		if (channelId > 0) {
			url+=("&channelId=" + channelId);
		}
		String fullUrl = url + "&page=" + page + "&pageSize=10";
		return fullUrl;
	}
	
	/**
	 * 首页频道显示规则列表接口 
	 * @return
	 */
	public static String showPlayRuleUrl(){
		String url = buildV1Url("/channel/findShowPlayRule");
		return  url;
	}
	
	
	/**
	 * 图集增加赞数接口
	 * @param imageId
	 * @return
	 */
	public static String addPraiseUrl(String imageId){
		String url = buildV1Url("/photo/addPraise");
		// praiseOperate is always 1 from this method.
		String fullUrl = url + "&imageid=" + imageId + "&praiseOperate=1";
		return fullUrl;
	}
	
	/**
	 * 图集增加播放数接口
	 * @param imageId
	 * @return
	 */
	public static String addPlayUrl(String imageId){
		String url = buildV1Url("/photo/addPlay");
		String fullUrl = url + "&imageid=" + imageId;
		return fullUrl;
	}
	
	/**
	 * 删除图集接口
	 * @param imageId
	 * @return
	 */
	public static String removePhotoUrl(String imageId){
		String url = buildV1Url("/photo/remove");
		String fullUrl = url + "&imageid=" + imageId;
		return fullUrl;
	}
	
	/**
	 * 应用滤镜更新图集
	 * @param imageId
	 * @return
	 */
	public static String updatePhotoSourceUrl(String imageId){
		String url = buildV1Url("/photo/update");
		// Uses the same /photo/update endpoint as sharePhotoUrl, but this one sets addSource=1
		// instead of isshare.
		String fullUrl = url + "&imageid=" + imageId+ "&addSource=1";
		return fullUrl;
	}
	
	/**
	 * 设置图集为分享
	 * @param imageId
	 * @return
	 */
	public static String sharePhotoUrl(String imageId){
		StringBuilder urlb = new StringBuilder();
		
		urlb.append(buildV1Url("/photo/update"));
		
		urlb.append("&imageid=").append(imageId);
		
		urlb.append("&isshare=").append(1);
		
		// platId and account are added only when MeFragment reports a logged-in Platform. The
		// account value is that platform's stored user id.
		Platform platform = MeFragment.getLoggedPlatform();
		
		if (platform != null) {
			urlb.append("&platId=").append(platform.getId());
			urlb.append("&account=").append(platform.getDb().getUserId());
		}
		return urlb.toString();
	}
	
	/**
	 * 静态图集上传接口
	 * @param imageFile
	 * @param imageType
	 * @param imageId
	 * @param cateId
	 * @param showId
	 * @param cateName
	 * @param videoId
	 * @param videoName
	 * @param width
	 * @param height
	 * @param quality
	 * @param createTime
	 * @param start
	 * @param end
	 * @param text
	 * @param isEdit
	 * @param limit
	 * @param share
	 * @param platId
	 * @param account
	 * @param name
	 * @param nameImg
	 * @param desc
	 * @param anonymous
	 * @param isReplay
	 * @return
	 * @throws IOException 
	 */
	public static String uploadPhoto(File imageFile, int imageType, String imageId, int cateId, long showId, String cateName, String videoId, String videoName, int width, int height, int quality, long createTime
			, long start, long end, String text, int isEdit, int limit, int share, int platId, String account, String name, String nameImg, String desc, String tagInfo, int anonymous, int isReplay) throws IOException {
		// url stays null only when the reply succeeds but has no imageUrl; every non-success path
		// throws instead.
		String url = null;
		// STRICT mode with UTF-8 as the entity charset. Fields that can hold non-ASCII text
		// (catename, title, text, nickname, introduction, tagInfo) also get an explicit UTF-8
		// StringBody, while ids and numbers use the one-argument StringBody.
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.STRICT , null, Charset.forName(HTTP.UTF_8));

		//file
		reqEntity.addPart("file", new FileBody(imageFile));

		//verCode
		reqEntity.addPart("verCode", new StringBody(String.valueOf(AppInfo.versionCode)));
		//ver
		reqEntity.addPart("ver", new StringBody("1"));

		reqEntity.addPart("osId", new StringBody(String.valueOf(android.os.Build.VERSION.SDK_INT)));

		reqEntity.addPart("deviceId", new StringBody(Tools.getGUID(SokuApp.getInstance())));

		reqEntity.addPart("imagetype", new StringBody(String.valueOf(imageType)));

		reqEntity.addPart("imageid", new StringBody(imageId));

		reqEntity.addPart("cateid", new StringBody(String.valueOf(cateId)));

		reqEntity.addPart("showid", new StringBody(String.valueOf(showId)));
		
		// catename, encodeVid and title are omitted when null or empty, while the numeric fields
		// are always sent.
		if (!TextUtils.isEmpty(cateName)) {
			reqEntity.addPart("catename", new StringBody(cateName,  Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(videoId)) {
			reqEntity.addPart("encodeVid", new StringBody(videoId));
		}
		if (!TextUtils.isEmpty(videoName)) {
			reqEntity.addPart("title", new StringBody(videoName, Charset.forName(HTTP.UTF_8)));
		}

		reqEntity.addPart("width", new StringBody(String.valueOf(width)));

		reqEntity.addPart("height", new StringBody(String.valueOf(height)));

		reqEntity.addPart("quality", new StringBody(String.valueOf(quality)));

		reqEntity.addPart("createtime", new StringBody(String.valueOf(createTime)));

		reqEntity.addPart("starttime", new StringBody(String.valueOf(start)));

		reqEntity.addPart("endtime", new StringBody(String.valueOf(end)));
		
		if (!TextUtils.isEmpty(text)) {
			reqEntity.addPart("text", new StringBody(text,  Charset.forName(HTTP.UTF_8)));
		}

		reqEntity.addPart("edited", new StringBody(String.valueOf(isEdit)));
		reqEntity.addPart("limit", new StringBody(String.valueOf(limit)));

		reqEntity.addPart("isshare", new StringBody(String.valueOf(share)));
		// When anonymous is 0, the poster's platform id, account, nickname and avatar are
		// attached; any other value omits all four. These values are wrapped in StringBody, so
		// they need to be non-null in that case.
		if (anonymous == 0) {
			reqEntity.addPart("platId", new StringBody(String.valueOf(platId)));
			reqEntity.addPart("account", new StringBody(account));
			reqEntity.addPart("nickname", new StringBody(name, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("avatar", new StringBody(nameImg));
		}
		if (!TextUtils.isEmpty(desc)) {
			reqEntity.addPart("introduction", new StringBody(desc, Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(tagInfo)) {
			reqEntity.addPart("tagInfo", new StringBody(tagInfo, Charset.forName(HTTP.UTF_8)));
		}
		reqEntity.addPart("anonymous", new StringBody(String.valueOf(anonymous)));
		reqEntity.addPart("addSource", new StringBody(String.valueOf(isReplay)));

		//创建HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Zero retries, and no retry of a request already sent, so a failed upload surfaces as an
		// exception from execute instead of being posted twice.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));//设置超时请求次数
		// Both timeouts are 20000 ms: one limits opening the connection, the other limits each
		// wait for reply data.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				20000);//设置连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				20000);//设置响应超时
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		// apiHost is used directly, without buildUrl, so the identifying fields travel only in the
		// body.
		HttpPost post = new HttpPost(apiHost + "/photo/add");

		//设置发送的参数
		post.setEntity(reqEntity);

		// Blocks the calling thread through the whole upload and reply, and Android refuses
		// network calls on the main thread; uploadPhotoAsync runs this call on its own thread.
		HttpResponse response = httpClient.execute(post);//响应对象

		HttpEntity responseEntity = response.getEntity();
		// The reply body is read fully as UTF-8 text and then parsed as one JSON object.
		String jsonResponse = EntityUtils.toString(responseEntity, HTTP.UTF_8);
		JSONObject jsonResult = JSON.parseObject(jsonResponse);
		// Success needs both keys present, code equal to 1 and data.success equal to 1; fastjson's
		// getIntValue yields 0 for a missing key, so a reply without success also throws. Example:
		// {"code":1,"data":{"success":1,"imageUrl":"u"}} returns "u", while {"code":0,"data":{}}
		// throws RuntimeException("server error").
		if (jsonResult.containsKey("code")
				&& jsonResult.containsKey("data")) {
			int code = jsonResult.getIntValue("code");
			if (code == 1) {
				JSONObject jsonData = jsonResult.getJSONObject("data");
				int i = jsonData.getIntValue("success");
				if (i == 1) {
					url = jsonData.getString("imageUrl");
				}else{
					throw new RuntimeException("server error");//上传失败
				}
			}else{
				throw new RuntimeException("server error");//上传失败
			}
		}else{
			throw new RuntimeException("server error");//上传失败
		}
		return url;
	}
	
	/**
	 * Callbacks for uploadPhotoAsync. Both run on the worker thread that did the upload, not on
	 * the caller's thread, so UI work inside them has to be posted elsewhere.
	 */
	public static interface UploadCallback{
		void onSuccess(String id, String url);
		void onFailure();
	}
	
	/**
	 * Takes the same arguments as uploadPhoto except that listener sits between share and platId.
	 * It starts one new thread per call and returns at once.
	 */
	public static void uploadPhotoAsync(final File imageFile, final int imageType, final String imageId, 
			final int cateId, final long showId, final String cateName, final String videoId, final String videoName, 
			final int width, final int height, final int quality, final long createTime, final long start, 
			final long end,final String text, final int isEdit, final int limit, final int share,
			final UploadCallback listener, final int platId, final String account, final String name,
			final String nameImg, final String desc, final String tagInfo, final int anonymous, final int isReplay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any Throwable, including uploadPhoto's IOException and its server-error
					// RuntimeException, ends in onFailure with no detail. onSuccess receives the
					// caller's imageId and the returned URL, which can be null. A null listener
					// makes the upload run with no report.
					String url = uploadPhoto(imageFile, imageType, imageId, cateId, showId, cateName, videoId, videoName, width, height, quality, createTime, start, end, text, isEdit, limit, share, platId, account, name, nameImg, desc, tagInfo, anonymous, isReplay);
					if (listener != null) {
						listener.onSuccess(imageId, url);
					}
				} catch (Throwable e) {
					if (listener != null) {
						listener.onFailure();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 通过进度条上传图片
	 * @param imageFile
	 * @param imageId
	 * @param cateId
	 * @param showId
	 * @param cateName
	 * @param videoId
	 * @param videoName
	 * @param width
	 * @param height
	 * @param quality
	 * @param createTime
	 * @param start
	 * @param end
	 * @param text
	 * @param isEdit
	 * @param limit
	 * @param share
	 * @param sequence
	 * @param coverPath
	 * @param rate
	 * @param listener
	 * @param platId
	 * @param account
	 * @param name
	 * @param nameImg
	 * @param desc
	 * @param anonymous
	 * @param isReplay
	 * @return
	 */
	public static String uploadPhotoWithProgress(File imageFile, String imageId, int cateId,
			long showId, String cateName, String videoId, String videoName, int width, int height,
			int quality, long createTime, long start, long end, String text, int isEdit, int limit,
			int share, String sequence, String coverPath, int rate, ProgressListener listener,
			PhotoInfo photo, int platId, String account, String name, String nameImg, String desc,
			String tagInfo, int anonymous, int isReplay) throws IOException {
		String url = null;
		// The listener is handed to ProgressMultipartEntity so the caller can follow the upload;
		// no explicit mode or charset is passed to it here.
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);

		//file
		reqEntity.addPart("file", new FileBody(imageFile));

		//verCode
		reqEntity.addPart("verCode", new StringBody(String.valueOf(AppInfo.versionCode)));

		reqEntity.addPart("osId", new StringBody(String.valueOf(android.os.Build.VERSION.SDK_INT)));
		//ver
		reqEntity.addPart("ver", new StringBody("1"));

		reqEntity.addPart("deviceId", new StringBody(Tools.getGUID(SokuApp.getInstance())));
		// imagetype is fixed at 1 here and at 3 in uploadCoverPhoto; uploadPhoto takes it as an
		// argument.
		reqEntity.addPart("imagetype", new StringBody(String.valueOf(1)));

		reqEntity.addPart("imageid", new StringBody(imageId));

		reqEntity.addPart("cateid", new StringBody(String.valueOf(cateId)));

		reqEntity.addPart("showid", new StringBody(String.valueOf(showId)));

		if (!TextUtils.isEmpty(cateName)) {
			reqEntity.addPart("catename", new StringBody(cateName, Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(videoId)) {
			reqEntity.addPart("encodeVid", new StringBody(videoId));
		}
		if (!TextUtils.isEmpty(videoName)) {
			reqEntity.addPart("title", new StringBody(videoName,Charset.forName(HTTP.UTF_8)));
		}

		reqEntity.addPart("width", new StringBody(String.valueOf(width)));

		reqEntity.addPart("height", new StringBody(String.valueOf(height)));

		reqEntity.addPart("quality", new StringBody(String.valueOf(quality)));

		reqEntity.addPart("createtime", new StringBody(String.valueOf(createTime)));

		reqEntity.addPart("starttime", new StringBody(String.valueOf(start)));

		reqEntity.addPart("endtime", new StringBody(String.valueOf(end)));

		if (!TextUtils.isEmpty(text)) {
			reqEntity.addPart("text",new StringBody(text, Charset.forName(HTTP.UTF_8)));
		}

		reqEntity.addPart("edited", new StringBody(String.valueOf(isEdit)));
		reqEntity.addPart("limit", new StringBody(String.valueOf(limit)));

		reqEntity.addPart("isshare", new StringBody(String.valueOf(share)));

		// sequence and coverPath are wrapped in plain StringBody, so both must be non-null. The
		// cover path goes under the name showImage.
		reqEntity.addPart("sequence", new StringBody(sequence));

		reqEntity.addPart("showImage", new StringBody(coverPath));

		reqEntity.addPart("rate", new StringBody(String.valueOf(rate)));
		if (anonymous == 0) {
			reqEntity.addPart("platId", new StringBody(String.valueOf(platId)));
			reqEntity.addPart("account", new StringBody(account));
			reqEntity.addPart("nickname", new StringBody(name, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("avatar", new StringBody(nameImg));
		}
		if (!TextUtils.isEmpty(desc)) {
			reqEntity.addPart("introduction", new StringBody(desc, Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(tagInfo)) {
			reqEntity.addPart("tagInfo", new StringBody(tagInfo, Charset.forName(HTTP.UTF_8)));
		}
		reqEntity.addPart("anonymous", new StringBody(String.valueOf(anonymous)));
		reqEntity.addPart("addSource", new StringBody(String.valueOf(isReplay)));

		// mTotalSize is read from the entity before execute, so the photo record holds the total
		// length that the listener's progress can be measured against. A null photo skips this
		// step.
		if (photo != null) {
			photo.mTotalSize = reqEntity.getContentLength();
		}

		//创建HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));//设置超时请求次数
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				20000);//设置连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				20000);//设置响应超时
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		// All three upload methods post to this same endpoint and differ only in the parts they
		// add; the reply check below works as in uploadPhoto.
		HttpPost post = new HttpPost(apiHost + "/photo/add");

		//设置发送的参数
		post.setEntity(reqEntity);

		HttpResponse response = httpClient.execute(post);//响应对象

		HttpEntity responseEntity = response.getEntity();

		String jsonResponse = EntityUtils.toString(responseEntity, HTTP.UTF_8);

		JSONObject jsonResult = JSON.parseObject(jsonResponse);
		if (jsonResult.containsKey("code")
				&& jsonResult.containsKey("data")) {
			int code = jsonResult.getIntValue("code");
			if (code == 1) {
				JSONObject jsonData = jsonResult.getJSONObject("data");
				int i = jsonData.getIntValue("success");
				if (i == 1) {
					url = jsonData.getString("imageUrl");
				} else {
					throw new RuntimeException("server error");//上传失败
				}
			} else {
				throw new RuntimeException("server error");//上传失败
			}
		} else {
			throw new RuntimeException("server error");//上传失败
		}
		return url;
	}
	
	/**
	 * Follows the same flow as uploadPhotoWithProgress, but sends a second file as coverImgFile in
	 * place of the sequence and showImage strings. It also fixes imagetype at 3 and sends neither
	 * text nor edited.
	 */
	public static String uploadCoverPhoto(File imageFile, String imageId, int cateId, long showId, String cateName, String videoId, String videoName, int width, int height, int quality, long createTime
			, long start, long end, int limit, int share, File coverFile, int rate, ProgressListener listener, PhotoInfo photo, int platId, String account, String name, String nameImg, String desc, String tagInfo, int anonymous, int isReplay) throws IOException {
		String url = null;
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);

		//file
		reqEntity.addPart("file", new FileBody(imageFile));

		//verCode
		reqEntity.addPart("verCode", new StringBody(String.valueOf(AppInfo.versionCode)));

		reqEntity.addPart("osId", new StringBody(String.valueOf(android.os.Build.VERSION.SDK_INT)));
		//ver
		reqEntity.addPart("ver", new StringBody("1"));

		reqEntity.addPart("deviceId", new StringBody(Tools.getGUID(SokuApp.getInstance())));
		reqEntity.addPart("imagetype", new StringBody(String.valueOf(3)));

		reqEntity.addPart("imageid", new StringBody(imageId));

		reqEntity.addPart("cateid", new StringBody(String.valueOf(cateId)));

		reqEntity.addPart("showid", new StringBody(String.valueOf(showId)));
		
		if (!TextUtils.isEmpty(cateName)) {
			reqEntity.addPart("catename", new StringBody(cateName, Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(videoId)) {
			reqEntity.addPart("encodeVid", new StringBody(videoId));
		}
		if (!TextUtils.isEmpty(videoName)) {
			reqEntity.addPart("title", new StringBody(videoName, Charset.forName(HTTP.UTF_8)));
		}

		reqEntity.addPart("width", new StringBody(String.valueOf(width)));

		reqEntity.addPart("height", new StringBody(String.valueOf(height)));

		reqEntity.addPart("quality", new StringBody(String.valueOf(quality)));

		reqEntity.addPart("createtime", new StringBody(String.valueOf(createTime)));

		reqEntity.addPart("starttime", new StringBody(String.valueOf(start)));

		reqEntity.addPart("endtime", new StringBody(String.valueOf(end)));

		reqEntity.addPart("limit", new StringBody(String.valueOf(limit)));

		reqEntity.addPart("isshare", new StringBody(String.valueOf(share)));

		// The cover travels as its own file part next to the main file, so the length recorded
		// below counts both files.
		reqEntity.addPart("coverImgFile", new FileBody(coverFile));

		reqEntity.addPart("rate", new StringBody(String.valueOf(rate)));
		if (anonymous == 0) {
			reqEntity.addPart("platId", new StringBody(String.valueOf(platId)));
			reqEntity.addPart("account", new StringBody(account));
			reqEntity.addPart("nickname", new StringBody(name, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("avatar", new StringBody(nameImg));
		}
		if (!TextUtils.isEmpty(desc)) {
			reqEntity.addPart("introduction", new StringBody(desc, Charset.forName(HTTP.UTF_8)));
		}
		if (!TextUtils.isEmpty(tagInfo)) {
			reqEntity.addPart("tagInfo", new StringBody(tagInfo, Charset.forName(HTTP.UTF_8)));
		}
		reqEntity.addPart("anonymous", new StringBody(String.valueOf(anonymous)));
		reqEntity.addPart("addSource", new StringBody(String.valueOf(isReplay)));

		if (photo != null) {
			photo.mTotalSize = reqEntity.getContentLength();
		}

		//创建HttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));//设置超时请求次数
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				20000);//设置连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				20000);//设置响应超时
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost post = new HttpPost(apiHost + "/photo/add");

		//设置发送的参数
		post.setEntity(reqEntity);

		HttpResponse response = httpClient.execute(post);//响应对象

		HttpEntity responseEntity = response.getEntity();

		String jsonResponse = EntityUtils.toString(responseEntity, HTTP.UTF_8);

		JSONObject jsonResult = JSON.parseObject(jsonResponse);
		if (jsonResult.containsKey("code")
				&& jsonResult.containsKey("data")) {
			int code = jsonResult.getIntValue("code");
			if (code == 1) {
				JSONObject jsonData = jsonResult.getJSONObject("data");
				int i = jsonData.getIntValue("success");
				if (i == 1) {
					url = jsonData.getString("imageUrl");
				}else{
					throw new RuntimeException("server error");//上传失败
				}
			}else{
				throw new RuntimeException("server error");//上传失败
			}
		}else{
			throw new RuntimeException("server error");//上传失败
		}
		return url;
	}
	
	
	
	

	/**
	 * Filled by initSharedParams and read by initialUrl; it is null until the first call to
	 * initSharedParams.
	 */
	private static String sharedParams;
	
	public static void initSharedParams() {
		StringBuilder b = new StringBuilder();
		// pid, guid, mac, imei and ver form a fragment with no leading '&', because initialUrl
		// appends it straight after '?'. Only mac goes through urlEncodeSafe, and ver here is the
		// version name, not the 1 or 2 that buildUrl sends.
		b.append("pid=").append(AppConfig.analyticsAppKey);
		b.append("&guid=").append(Tools.getGUID(SokuApp.getInstance()));
		
		b.append("&mac=").append(urlEncodeSafe(Device.mac));
		b.append("&imei=").append(Device.imei);
		b.append("&ver=").append(AppInfo.versionName);
		
		sharedParams = b.toString();
	}
	
	private static String urlEncodeSafe(String str) {
		// Null or empty input and any encoding failure all return the empty string, so callers
		// always get a non-null value to append.
		if (str == null || str.length() == 0)
			return "";
		String r = "";
		try {
			r = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (NullPointerException e) {}
		return r;
	}
	
	public static String initialUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(host("http://api.mobile.videoportal.example")).append("/openapi-wireless/initial?");
		// If initSharedParams has not run, StringBuilder appends the text null here, so
		// initSharedParams must be called first.
		sb.append(sharedParams);
       
		sb.append("&brand=").append(Device.brand);
		sb.append("&btype=").append(Device.btype);
		
		sb.append("&os=").append(Device.os);
		sb.append("&os_ver=").append(Device.os_ver);
		
		// When CommonUtil's pad check returns true, wt and ht are swapped, so wt reports Device.ht
		// and ht reports Device.wt.
		sb.append("&wt=").append(CommonUtil.isXiaomiPad() ? Device.ht : Device.wt);
	    sb.append("&ht=").append(CommonUtil.isXiaomiPad() ? Device.wt : Device.ht);
		
		sb.append("&imsi=").append(Device.imsi);
		// uuid and deviceid are sent with empty values, and time is SokuApp.firstLaunchTime.
		sb.append("&uuid=");
		sb.append("&deviceid=");
		sb.append("&time=").append(SokuApp.firstLaunchTime);
		// operator and network are appended only when non-empty.
		if (!TextUtils.isEmpty(Device.operator)) {
			sb.append("&operator=").append(Device.operator);
		}
		if (!TextUtils.isEmpty(Device.network)) {
			sb.append("&network=").append(Device.network);
		}
		
		return sb.toString();
	}
	
	
	/**
	 * 账户更新
	 * @return
	 */
	public static String accountUpdateUrl(int platId, String account, JSONObject accountInfo) {
		String url =  buildV1Url("/account/acc_update");
		url += "&platId=" + platId;
		url += "&account=" + account;
		// The account info object is serialized and URL-encoded into accountInto; platId and
		// account are appended as given.
		url += "&accountInto=" + URLEncoder.encode(accountInfo.toJSONString());
		return url;
	}
	
	/**
	 * 账户登录
	 * @param platId 第三方平台ID
	 * @param account 第三方平台账户
	 * @return
	 */
	public static String accountLoginUrl(int platId, String account) {
		String url =  buildV1Url("/account/acc_login");
		url += "&platId=" + platId;
		url += "&account=" + account;
		return url;
	}
	/**
	 * 账户同步上传
	 * @return
	 */
	public static String playHistoryUploadUrl(int platId, String account, JSONArray playHistoryJson) {
		String url =  buildV1Url("/accplayhis/accplayhis_up");
		url += "&platId=" + platId;
		url += "&account=" + account;
		// The upload and delete variants send the array URL-encoded in playVideoJson; the download
		// variant pages by page instead. The follow methods below follow the same pattern with
		// followJson.
		url += "&playVideoJson=" + URLEncoder.encode(playHistoryJson.toJSONString());
		return url;
	}

	/**
	 * 账户同步下载
	 * @return
	 */
	public static String playHistoryDownloadUrl(int platId, String account,int page) {
		String url =  buildV1Url("/accplayhis/accplayhis_down");
		url += "&platId=" + platId;
		url += "&account=" + account;
		url += "&page=" + page;
		return url;
	}

	/**
	 * 账户同步删除
	 * @return
	 */
	public static String playHistoryDeleteUrl(int platId, String account, JSONArray playHistoryJson) {
		String url =  buildV1Url("/accplayhis/accplayhis_del");
		url += "&platId=" + platId;
		url += "&account=" + account;
		url += "&playVideoJson="  + URLEncoder.encode(playHistoryJson.toJSONString());
		return url;
	}
	/**
	 * 关注同步下载
	 * @return
	 */
	public static String followDownloadUrl(int platId, String account,int page) {
		String url =  buildV1Url("/follow/accfollow_down");
		url += "&platId=" + platId;
		url += "&account=" + account;
		url += "&page=" + page;
		return url;
	}

	/**
	 * 用户关注同步上传
	 * @return
	 */
	public static String followUploadUrl(int platId, String account, JSONArray playHistoryJson) {
		String url =  buildV1Url("/follow/accfollow_up");
		url += "&platId=" + platId;
		url += "&account=" + account;
		url += "&followJson=" + URLEncoder.encode(playHistoryJson.toJSONString());
		return url;
	}

	/**
	 * 用户关注同步删除
	 * @return
	 */
	public static String followDeleteUrl(int platId, String account, JSONArray playHistoryJson) {
		String url =  buildV1Url("/follow/accfollow_del");
		url += "&platId=" + platId;
		url += "&account=" + account;
		url += "&followJson=" + URLEncoder.encode(playHistoryJson.toJSONString());
		return url;
	}
	
	/**
	 * 首页广告图片
	 * @param id
	 * @return
	 */
	public static String adImageUrl(int id) {
		String url =  buildV1Url("/firstPage/findAdImage");
		url += "&id=" + id;
		return url;
	}

	/**
	 * 关注列表
	 * @return
	 */
	public static String refollowListUrl(int platId, String account) {
		StringBuilder url = new StringBuilder();
		
		url.append(buildV1Url("/refollow/list"));
		
		// platId and account are added together only when platId is positive and account is
		// non-empty; otherwise only the fixed fields are sent.
		if (platId > 0 && !TextUtils.isEmpty(account)) {
			url.append("&platId=").append(platId);
			url.append("&account=").append(account);
		} 
		
		return url.toString();
	}
	
	/**
	 * 头条
	 * @return
	 */
	public static String headlineUrl(String time,int headlines, String userAccount, String keyword) {
		StringBuilder url = new StringBuilder();
		
		url.append(buildV1Url("/headline/getData"));
		// sex is always sent, using whatever GenderManager currently holds.
		int gender = GenderManager.getInstance().getGender();
		url.append("&sex=").append(gender);
		//account
		if (!TextUtils.isEmpty(userAccount)) {
			url.append("&account=").append(userAccount);
		}
		if (!TextUtils.isEmpty(keyword)) {
			url.append("&userVisitTagList=").append(keyword);
		} 
		if (!TextUtils.isEmpty(time)) {
			url.append("&curDate=").append(time);
		}
		
		// scene is added only when headlines is positive.
		if (headlines > 0)
			url.append("&scene=").append(headlines);
		
		// Each collection that CollectionDao.getNotOverCollections returns becomes an object with
		// folderId (mId), type and clientTime (mLastUpdateTime). A null or empty list leaves out
		// userFollowList.
		List<CollectionEntity> collections = CollectionDao.getNotOverCollections();
		if (collections != null && collections.size() > 0) {
			JSONArray jar = new JSONArray(collections.size());
			for (CollectionEntity collection : collections) {
				JSONObject j = new JSONObject();
				j.put("folderId", collection.mId);
				// type is 1 when mType equals the value of VideoType.VideoTypeMode.主题 and 3 for
				// every other mType. Example: such a collection with mId 42 becomes folderId 42,
				// type 1.
				if (collection.mType == VideoType.VideoTypeMode.主题.getValue()) {//主题
					j.put("type", 1);
				}else{
					j.put("type", 3);
				}
				j.put("clientTime", collection.mLastUpdateTime);
				jar.add(j);
			}
			// The whole array is serialized and URL-encoded into this one parameter.
			url.append("&userFollowList=").append(URLEncoder.encode(jar.toJSONString()));
		}
		return url.toString();
	}
	
	/**
	 * 标签详情
	 * @param tagId
	 * @param tagType
	 * @param tagName
	 * @return
	 */
	public static String tagDetailUrl(long tagId, byte tagType, String tagName) {
		StringBuilder url = new StringBuilder();
		url.append(buildV2Url("/tagImage/getTagDetail"));
		url.append("&tagId=").append(tagId);
		// tagType is a byte, so it appends as its decimal number.
		url.append("&type=").append(tagType);
		try {
			// '&tagName=' is appended before encode runs, so if encoding threw, the URL would end
			// with an empty tagName.
			url.append("&tagName=").append(URLEncoder.encode(tagName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}
	
	/**
	 * 标签作品列表
	 * @param tagId
	 * @param tagType
	 * @param page
	 * @return
	 */
	public static String tagImageListUrl(long tagId, byte tagType, int page) {
		StringBuilder url = new StringBuilder();
		url.append(buildV2Url("/tagImage/getTagImageList"));
		url.append("&tagId=").append(tagId);
		url.append("&type=").append(tagType);
		url.append("&page=").append(page);
		return url.toString();
	}

	/**
	 * 发布时可选的标签
	 * @return
	 */
	public static String tagListUrl() {
		return buildV2Url("/tagImage/tagList");
	}
	
	/**
	 * 酷酷图集
	 * @return
	 */
	public static String sexAppListUrl(){
		String url = buildV1Url("/sexApp/list");
		return url;
	}
	
	/**
	 * 账户中心--图集合集头部信息
	 * @param platId
	 * @param account
	 * @return
	 */
	public static String accountCenterUrl(int platId,String account){
		String url = buildV2Url("/account/acc_center");
		String fullUrl = url + "&platId=" + platId + "&account=" + account;
		return fullUrl;
	}
	
	/**
	 * 账户中心--根据account 和platId 获取图集
	 * @param platId
	 * @param account
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String accountImageListUrl(int platId, String account,int pageNum,int pageSize) {
		String url = buildV2Url("/account/acc_imglist");
		// pageNum is sent as page.
		String fullUrl = url + "&platId=" + platId + "&account=" + account + "&page="+ pageNum + "&pageSize=" + pageSize;
		return fullUrl;
	}
	
	/**
	 * 账户中心--根据account 和platId 获取图集
	 * @param platId
	 * @param account
	 * @param pageNum
	 * @return
	 */
	public static String accountImagePageUrl(int platId, String account,int pageNum) {
		String url = buildV2Url("/account/acc_imglist");
		// Same endpoint as accountImageListUrl but without pageSize.
		String fullUrl = url + "&platId=" + platId + "&account=" + account + "&page="+ pageNum;
		return fullUrl;
	}
	
	/**
	 * 账户中心--获取图集属性接口
	 * @param imageIds
	 * @return
	 */
	public static String imageAttrUrl(String imageIds) {
		String url = buildV1Url("/account/img_attr");
		// imageIds is appended exactly as the caller formats it.
		String fullUrl = url + "&imageIds=" + imageIds;
		return fullUrl;
	}

	/**
	 * 搜索页热词：联想词接口以"~"为关键词
	 * @return
	 */
	public static String hotKeywordsUrl() {
		return keywordTipPrefix();
	}

	/**
	 * 排行榜：各频道及其视频分组
	 * @return
	 */
	public static String getRankUrl() {
		return buildV1Url("/search/rank");
	}

	/**
	 * 实时热搜词
	 * @return
	 */
	public static String getRealtimeHotUrl() {
		return buildV1Url("/search/hotWords");
	}

	/**
	 * 视频评论列表
	 * @return
	 */
	public static String commentListUrl(String videoId, int page) {
		String url = buildV1Url("/comment/list");
		return url + "&videoId=" + videoId + "&page=" + page;
	}

	/**
	 * 用户自频道（头像、名称和视频列表）
	 * @return
	 */
	public static String getUserSelfChannelUrl(String userId, int page) {
		String url = buildV1Url("/user/channel");
		// userId is sent under the name id.
		return url + "&id=" + userId + "&page=" + page;
	}

	/**
	 * 图片广场，第一页可带置顶的图片
	 * @return
	 */
	public static String photoSquareUrl(int page, String imageId) {
		String url = buildV1Url("/photo/square") + "&page=" + page;
		// imageid is added whenever imageId is non-empty, whatever page number is given.
		if (!TextUtils.isEmpty(imageId)) {
			url = url + "&imageid=" + imageId;
		}
		return url;
	}

	/**
	 * 作品墙：某节目/视频的作品，参数为空时不限
	 * @return
	 */
	public static String getPhotoWallUrl(String showId, int cateId, String encodeVid) {
		String url = buildV1Url("/photo/wall");
		// All three filters are always appended by string concatenation, so a null String becomes
		// the text null, and cateId is sent as its number even when it is 0.
		return url + "&showid=" + showId + "&cateid=" + cateId + "&encodeVid=" + encodeVid;
	}

	/**
	 * 播放页：该视频的作品（clipListener）
	 * @return
	 */
	public static String videoClipsUrl(String encodeVid) {
		return buildV1Url("/photo/videoClips") + "&encodeVid=" + encodeVid;
	}
}
