/*
 * Builds one shared OkHttp client and Retrofit ApiService the first time the HttpManager object is
 * accessed, and wraps each ApiService call in a method that takes an RxJava Observer. Each request
 * passes through interceptors in a fixed order. The first one swaps the base URL when the request
 * names an alias from mDomainNameHub in a Domain-Name header. Then come the body logger, a
 * pass-through interceptor, and finally one that appends the current api_token query parameter.
 * Every wrapper hands its Observable to toSubscribe, which runs the call on the IO scheduler,
 * unwraps ApiResponse.data and delivers it on the Android main thread. Several wrappers read the
 * device number or language from SP at call time instead of taking them as arguments.
 */
package com.calvonex.smart.nhbwg.m.net

import android.content.pm.ApplicationInfo
import android.util.Log
import com.calvonex.smart.nhbwg.m.base.APP
import com.calvonex.smart.nhbwg.m.base.BASE_URL_API
import com.calvonex.smart.nhbwg.m.base.BASE_URL_API10
import com.calvonex.smart.nhbwg.m.bean.BleExhibit
import com.calvonex.smart.nhbwg.m.bean.CommentBean
import com.calvonex.smart.nhbwg.m.bean.Cultural
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.bean.Exhibition
import com.calvonex.smart.nhbwg.m.bean.ExhibitonInfoBean
import com.calvonex.smart.nhbwg.m.bean.HotExhibit
import com.calvonex.smart.nhbwg.m.bean.Intro
import com.calvonex.smart.nhbwg.m.bean.LikeBean
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.bean.MapRoadInfo
import com.calvonex.smart.nhbwg.m.bean.MapServicePoint
import com.calvonex.smart.nhbwg.m.bean.MapServiceSearch
import com.calvonex.smart.nhbwg.m.bean.MineEx
import com.calvonex.smart.nhbwg.m.bean.MomentBean
import com.calvonex.smart.nhbwg.m.bean.MyReserve
import com.calvonex.smart.nhbwg.m.bean.Province
import com.calvonex.smart.nhbwg.m.bean.Reserve
import com.calvonex.smart.nhbwg.m.bean.ReserveDetail
import com.calvonex.smart.nhbwg.m.bean.RoadDetail
import com.calvonex.smart.nhbwg.m.bean.RoadInfo
import com.calvonex.smart.nhbwg.m.bean.ServicePoint
import com.calvonex.smart.nhbwg.m.bean.TBAudioResult
import com.calvonex.smart.nhbwg.m.bean.TBCheckGroup
import com.calvonex.smart.nhbwg.m.bean.TBFriend
import com.calvonex.smart.nhbwg.m.bean.TBHistroy
import com.calvonex.smart.nhbwg.m.bean.TBInfo
import com.calvonex.smart.nhbwg.m.bean.TBLocation
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.bean.WC
import com.calvonex.smart.nhbwg.m.bean.XJHD
import com.calvonex.smart.nhbwg.m.net.api.ApiResponse
import com.calvonex.smart.nhbwg.m.net.api.ApiService
import com.calvonex.smart.nhbwg.m.net.convert.GsonConverterFactory
import com.calvonex.smart.nhbwg.m.net.parser.DefaultUrlParser
import com.calvonex.smart.nhbwg.m.net.parser.UrlParser
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object HttpManager {

    /**
     * Used only as the connect timeout, in seconds; no read or write timeout is set on the
     * builder.
     */
    val DEFAULT_TIMEOUT = 10L
    /**
     * Name of the request header that selects another base URL; processRequest reads it and
     * removes it before the request goes further down the chain.
     */
    const val DOMAIN = "Domain-Name"
    /**
     * Alias value for the Domain-Name header; init maps it to BASE_URL_API10, so a request
     * carrying Domain-Name: Voluteer is sent to that base instead of BASE_URL_API.
     */
    const val DOMAIN_VOLUTEER = "Voluteer"
    /**
     * Alias-to-base-URL table, written only in init and read afterwards by the routing
     * interceptor. It must stay declared above init: Kotlin runs property initializers and init
     * blocks in source order, so init would otherwise write into a map that has not been created
     * yet.
     */
    private val mDomainNameHub = HashMap<String, HttpUrl>()
    private var mUrlParser: UrlParser = DefaultUrlParser()

    lateinit var okHttpClient: OkHttpClient
    /**
     * Built on okHttpClient with BASE_URL_API as its base, so every ApiService path resolves
     * against that host unless processRequest rewrites it.
     */
    lateinit var mRetrofit: Retrofit
    //获取对应retrofit的动态代理类
    lateinit var mApiService: ApiService

    /**
     * 初始化
     */
    init {

        //志愿者接口使用的域名
        mDomainNameHub[DOMAIN_VOLUTEER] = checkUrl(BASE_URL_API10)

        //根据 header 中的域名别名替换请求地址
        val mVolunteerInterceptor = Interceptor { chain -> chain.proceed(processRequest(chain.request())) }

        // 用于Http 请求的Log日志级别
        val logLevel = HttpLoggingInterceptor.Level.BODY
        // Bodies carry passwords, codes and personal data, so only a debuggable build writes the log.
        val debuggable = APP.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Added after the routing interceptor, so the log shows the rewritten URL and no
        // Domain-Name header. At BODY level, every request and response body is read, and a debuggable
        // build writes it to logcat.
        val loggingInterceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> if (debuggable) Log.d("HttpManager", message) })
        // In a release build the logger still receives every message; only the Log.d call is
        // skipped. The api_token interceptor is added after this one, so the logged URL does not
        // contain the api_token parameter.
        loggingInterceptor.setLevel(logLevel)

        //配置okhttp
        okHttpClient = OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(mVolunteerInterceptor)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
                // 每个请求带上登录用户的 api_token（查询参数），服务器凭它识别用户
                .addInterceptor(Interceptor { chain -> chain.proceed(chain.request().let { it.newBuilder().url(it.url().newBuilder().addQueryParameter("api_token", UserInfo.api_token).build()).build() }) })
                .build()

        //获取retrofit的Builder
        val retrofitBuilder = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(BASE_URL_API)
        //设置OKHttpClient，如果不设置会提供一个默认的
        mRetrofit = retrofitBuilder.client(okHttpClient).build()
        //创建实例
        mApiService = mRetrofit.create(ApiService::class.java)
    }


    /**
     * Returns a copy of the request with the Domain-Name header removed. When the header names an
     * alias in mDomainNameHub, the URL is also rebuilt by mUrlParser. Example: Domain-Name:
     * Voluteer finds the BASE_URL_API10 entry and the URL is rewritten. Domain-Name: Other finds
     * nothing, so the header is still dropped but the URL keeps BASE_URL_API. A request without
     * the header comes back with the same URL and headers.
     */
    fun processRequest(request: Request): Request {
        val builder = request.newBuilder()

        // A request without a Domain-Name header yields an empty name, which skips the lookup and
        // the header removal below.
        val domainName = obtainDomainNameFromHeaders(request)
        var domainUrl: HttpUrl? = null
        if (domainName.length > 0) {
            domainUrl = fetchDomain(domainName)
            // The header is removed even when the alias is not registered, so this routing header
            // is never sent to the server.
            builder.removeHeader(HttpManager.DOMAIN)
        }

        var newUrl: HttpUrl? = domainUrl

        // Null here covers both the missing header and an unregistered alias; both keep the
        // original URL.
        if (newUrl != null) {
            val oldUrl = request.url()
            // The rule for combining the URLs lives in mUrlParser; this method only passes the
            // alias base first and the original request URL second.
            newUrl = mUrlParser.parseUrl(newUrl, oldUrl)
            // If the parser returned null, this assertion would throw NullPointerException inside
            // the interceptor.
            return builder.url(newUrl!!).build()
        }

        return builder.build()
    }

    /**
     * 从hub中取出域名
     *
     * @param domainName 域名别名
     */
    fun fetchDomain(domainName: String): HttpUrl? {
        // Returns null for any alias not registered in init; processRequest treats that as keeping
        // the original URL.
        return mDomainNameHub[domainName]
    }

    /**
     * 从header里面获取 domain
     */
    private fun obtainDomainNameFromHeaders(request: Request): String {
        // headers() returns every value sent under this name, so a repeated Domain-Name header
        // shows up as a list longer than one.
        val headerValues = request.headers(HttpManager.DOMAIN)
        val domainName: String

        if (headerValues == null || headerValues.size == 0) {
            domainName = ""
            return domainName
        }
        // Two aliases on one request would be ambiguous, so the request is rejected instead of
        // being sent to either base.
        if (headerValues.size > 1) {
            throw IllegalArgumentException("Only one " + HttpManager.DOMAIN + " in the headers")
        }
        // With exactly one value present, header() returns that value.
        domainName = request.header(HttpManager.DOMAIN)!!
        return domainName

    }


    /**
     * 将 url 解析为 HttpUrl
     * @param url 当前的url
     */
    fun checkUrl(url: String): HttpUrl {
        // HttpUrl.parse returns null for a string that is not a valid http or https URL, and the
        // assertion turns that into a NullPointerException. When that happens during init,
        // initialization of the HttpManager object fails.
        return HttpUrl.parse(url)!!
    }


    /**
     * The network call runs on the IO pool and the observer's callbacks arrive on the main thread.
     * Only ApiResponse.data reaches onNext; no other field of ApiResponse is looked at here. If
     * data is null, RxJava 2's map sends a NullPointerException to onError instead of emitting.
     * Nothing is returned, so cancelling goes through the Disposable the observer receives in
     * onSubscribe.
     */
    private fun <T> toSubscribe(o: Observable<ApiResponse<T>>, s: Observer<T>) {
        o.subscribeOn(Schedulers.io())
                .map(Function<ApiResponse<T>, T> { response -> response.data })
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s)
    }

    /**
     * This wrapper and each one below call the ApiService method of the same or a similar name and
     * return at once; the result reaches the observer later, on the main thread.
     */
    fun sendVcode(subscriber: Observer<String>, phoneOremail: String) {
        toSubscribe(mApiService.sendVcode(phoneOremail), subscriber)
    }

    fun usersRegister(subscriber: Observer<User>, username: String, smscode: String, password: String) {
        toSubscribe(mApiService.usersRegister(username, smscode, password), subscriber)
    }

    fun usersLogin(subscriber: Observer<User>, username: String, password: String) {
        // The device number is read from SP at call time and sent together with the credentials.
        toSubscribe(mApiService.usersLogin(username, password, SP.deviceno), subscriber)
    }

    fun usersPassword(subscriber: Observer<User>, username: String, password: String, password_confirmation: String, password_old: String) {
        toSubscribe(mApiService.usersPassword(username, password, password_confirmation, password_old), subscriber)
    }

    fun usersCheckVcode(subscriber: Observer<String>, phoneOremail: String, smscode: String) {
        toSubscribe(mApiService.usersCheckVcode(phoneOremail, smscode), subscriber)
    }

    fun userInfo(subscriber: Observer<User>) {
        toSubscribe(mApiService.userInfo(), subscriber)
    }

    fun usersLogout(subscriber: Observer<String>) {
        toSubscribe(mApiService.usersLogout(), subscriber)
    }

    /**
     * 绑定第三方登录
     */
    fun usersRegister_bind(subscriber: Observer<User>, openid: String, b_from: String?, b_nickname: String, b_avatar: String) {
        // b_from may be null and is passed on unchanged; the other three strings must be non-null.
        toSubscribe(mApiService.usersRegister_bind(openid, b_from, b_nickname, b_avatar), subscriber)
    }

    fun usersAvatar(subscriber: Observer<String>, image: RequestBody) {
        // The caller builds the image RequestBody, media type included; this method passes it on
        // without wrapping it.
        toSubscribe(mApiService.usersAvatar(image), subscriber)
    }

    fun usersNickname(subscriber: Observer<String>, nickname: String) {
        toSubscribe(mApiService.usersNickname(nickname), subscriber)
    }

    fun usersPhone(subscriber: Observer<String>, phone: String) {
        toSubscribe(mApiService.usersPhone(phone), subscriber)
    }

    fun usersEmail(subscriber: Observer<String>, email: String) {
        toSubscribe(mApiService.usersEmail(email), subscriber)
    }

    fun usersSex(subscriber: Observer<String>, sex: Int) {
        toSubscribe(mApiService.usersSex(sex), subscriber)
    }

    fun usersProvince(subscriber: Observer<String>, province: String) {
        toSubscribe(mApiService.usersProvince(province), subscriber)
    }

    fun usersBirthday(subscriber: Observer<String>, birthday: String) {
        toSubscribe(mApiService.usersBirthday(birthday), subscriber)
    }

    /**
     * 上传照片
     */
    fun uploadPhoto(subscriber: Observer<String>, image: RequestBody, type: String) {
        // type is wrapped in a text/plain RequestBody so that ApiService receives both parts as
        // bodies; the image body is passed on as given.
        val typeBody = RequestBody.create(MediaType.parse("text/plain"), type)
        toSubscribe(mApiService.uploadPhoto(image, typeBody), subscriber)
    }

    fun sendFeedBack(subscriber: Observer<Int>, content: String, contacts: String, imgs: Array<String>) {
        toSubscribe(mApiService.sendFeedBack(content, contacts, imgs), subscriber)
    }

    fun sendMoment(subscriber: Observer<Int>, content: String, imgs: Array<String>) {
        toSubscribe(mApiService.sendMoment(content, imgs), subscriber)
    }

    /**
     * skip and take are passed on unchanged; the caller keeps track of the paging position.
     */
    fun getMoment(subscriber: Observer<List<MomentBean>>, skip: Int, take: Int) {
        toSubscribe(mApiService.getMoment(skip, take), subscriber)
    }

    fun momentDoLike(subscriber: Observer<Int>, type: Int, pid: Int) {
        toSubscribe(mApiService.momentDoLike(type, pid), subscriber)
    }

    fun commentDoLike(subscriber: Observer<Int>, type: Int, comment_id: Int) {
        toSubscribe(mApiService.commentDoLike(type, comment_id), subscriber)
    }

    fun momentComment(subscriber: Observer<List<CommentBean>>, pid: Int, skip: Int, take: Int) {
        toSubscribe(mApiService.momentComment(pid, skip, take), subscriber)
    }

    fun writeMomentComment(subscriber: Observer<Int>, comment: String, pid: Int) {
        toSubscribe(mApiService.writeMomentComment(comment, pid), subscriber)
    }

    fun getMyMoment(subscriber: Observer<List<MomentBean>>, skip: Int, take: Int) {
        toSubscribe(mApiService.getMyMoment(skip, take), subscriber)
    }

    /**
     * p and language come in as strings here, while getExhibitList and others read the language
     * from SP.language.
     */
    fun loadAllExhibiton(subscriber: Observer<Exhibition>, p: String, language: String) {
        toSubscribe(mApiService.loadAllExhibiton(p, language), subscriber)
    }

    /**
     * 获取展览介绍 ,导览图
     */
    fun loadExhibitonInfo(subscriber: Observer<ExhibitonInfoBean>, p: String, exhibitionId: String, language: String) {
        toSubscribe(mApiService.loadExhibitonInfo(p, exhibitionId, language), subscriber)
    }

    /**
     * 压缩包导览 创建群组(已登录状态)
     */
    fun createGroup(subscriber: Observer<TBInfo>, deviceId: Int, group_name: String) {
        toSubscribe(mApiService.createGroup(deviceId, group_name), subscriber)
    }

    /**
     * 压缩包导览 加入群组  群主ID对应的是userID 号
     */
    fun joinGroup(subscriber: Observer<TBInfo>, deviceId: Int, groupId: Int) {
        // Only the device id and group id are sent; the current user is identified by the
        // api_token parameter that the client interceptor adds.
        toSubscribe(mApiService.joinGroup(deviceId, groupId), subscriber)

    }

    /**
     * 压缩包导览 绑定uid 与 个推唯一号
     */
    fun bindPush(subscriber: Observer<String>, uid: Int, client_id: String) {
        toSubscribe(mApiService.bindPush(uid, client_id), subscriber)
    }

    /**
     * 检查是否在群组中
     */
    fun checkIsInGroup(subscriber: Observer<TBCheckGroup>, uid: Int) {
        toSubscribe(mApiService.checkIsInGroup(uid), subscriber)
    }

    /**
     * 退出群组
     */
    fun quitGroup(subscriber: Observer<String>, user_number: Int, group_number: Int) {
        toSubscribe(mApiService.quitGroup(user_number, group_number), subscriber)
    }

    /**
     * 加载组内成员
     */
    fun loadGroupMembers(subscriber: Observer<TBFriend>, user_number: Int, group_number: Int) {
        toSubscribe(mApiService.loadGroupMembers(user_number, group_number), subscriber)
    }

    /**
     * 请求私聊历史记录
     */
    fun getChatHistory(subscriber: Observer<TBHistroy>, from_user_number: String, to_user_number: String, skip: Int, take: Int) {
        toSubscribe(mApiService.getChatHistory(from_user_number, to_user_number, skip, take), subscriber)
    }

    /**
     * 发送文本信息
     */
    fun sendContent(subscriber: Observer<String>, from_user_number: String, to_user_number: String, content: String) {
        toSubscribe(mApiService.sendContent(from_user_number, to_user_number, content), subscriber)
    }

    fun getExhibitList(subscriber: Observer<List<ExhibitListBean>>, exhibitionId: Int, skip: Int, take: Int) {
        // The language is read from SP.language at call time, so a language change applies from
        // the next call without new arguments.
        toSubscribe(mApiService.getExhibitList(SP.language, exhibitionId, skip, take), subscriber)
    }

    fun getIntro(subscriber: Observer<Intro>) {
        toSubscribe(mApiService.getIntro(SP.language), subscriber)
    }

    fun getCgzn(subscriber: Observer<Intro>) {
        toSubscribe(mApiService.getCgzn(SP.language), subscriber)
    }

    fun getExhibitInfo(subscriber: Observer<ExhibitInfo>, exhibitId: Int, apiToken: Int, roadId: Int) {
        // apiToken is an Int argument sent alongside the api_token query parameter that the client
        // interceptor adds to every request.
        toSubscribe(mApiService.getExhibitInfo(SP.language, exhibitId, apiToken, roadId), subscriber)
    }

    fun xjhdList(subscriber: Observer<List<XJHD>>) {
        toSubscribe(mApiService.xjhdList(), subscriber)
    }

    fun xjhdDetail(subscriber: Observer<XJHD>, id: Int) {
        toSubscribe(mApiService.xjhdDetail(id), subscriber)
    }

    fun culturalList(subscriber: Observer<List<Cultural>>) {
        toSubscribe(mApiService.culturalList(), subscriber)
    }

    fun wcDetai(subscriber: Observer<List<WC>>) {
        toSubscribe(mApiService.wcDetai(), subscriber)
    }

    fun getProvince(subscriber: Observer<List<Province>>) {
        toSubscribe(mApiService.getProvince(), subscriber)
    }

    fun requestDeviceno(subscriber: Observer<String>) {
        toSubscribe(mApiService.requestDeviceno(), subscriber)
    }

    /**
     * 获取线上预约资料
     */
    fun onlineReserveLink(subscriber: Observer<Reserve>, uid: Int) {
        toSubscribe(mApiService.onlineReserveLink(uid), subscriber)
    }

    /**
     * 线上预约是否点赞
     */
    fun isLike(subscriber: Observer<LikeBean>, comment_id: Int) {
        toSubscribe(mApiService.isLike(comment_id), subscriber)
    }

    fun doLike(subscriber: Observer<LikeBean>, exhibit_id: Int, type: Int) {
        toSubscribe(mApiService.doLike(exhibit_id, type), subscriber)
    }

    fun uploadAudio(subscriber: Observer<TBAudioResult>, from_user_number: String, to_user_number: String, audio: File) {
        // These locals shadow the String parameters of the same names, so from here on
        // from_user_number and to_user_number refer to the text/plain bodies.
        val from_user_number = RequestBody.create(MediaType.parse("text/plain"), from_user_number)
        val to_user_number = RequestBody.create(MediaType.parse("text/plain"), to_user_number)
        // The audio file becomes the request body; OkHttp reads it when it writes the request, on
        // the IO thread chosen in toSubscribe.
        val file = RequestBody.create(MediaType.parse("multipart/form-data"), audio)
        toSubscribe(mApiService.uploadAudio(from_user_number, to_user_number, file), subscriber)
    }

    /**
     * 我的预约列表
     */
    fun myReserveList(subscriber: Observer<List<MyReserve>>, uid: Int) {
        toSubscribe(mApiService.myReserveList(uid), subscriber)
    }

    /**
     * 预约信息详情
     */
    fun reserveDetail(subscriber: Observer<ReserveDetail>, uid: Int, reserve_id: Int) {
        toSubscribe(mApiService.reserveDetail(uid, reserve_id), subscriber)
    }

    fun cancelReserve(subscriber: Observer<Int>, uid: Int, reserve_id: Int) {
        toSubscribe(mApiService.cancelReserve(uid, reserve_id), subscriber)
    }

    fun lookEva(subscriber: Observer<ReserveDetail>, uid: Int, reserve_id: Int) {
        toSubscribe(mApiService.lookEva(uid, reserve_id), subscriber)
    }

    fun explainEvaluate(subscriber: Observer<String>, uid: Int, reserve_id: String, content: String, star: Int) {
        toSubscribe(mApiService.explainEvaluate(uid, reserve_id, content, star), subscriber)
    }

    /**
     * 上报展品访问
     */
    fun visitExhibit(subscriber: Observer<Int>, exhibit_id: Int) {
        toSubscribe(mApiService.visitExhibit(exhibit_id), subscriber)
    }

    /**
     * 查询热门展览
     */
    fun getHotExhibit(subscriber: Observer<List<HotExhibit>>, language: Int, skip: Int, take: Int) {
        // The language is an Int parameter here instead of SP.language, so the caller chooses it.
        toSubscribe(mApiService.getHotExhibit(language, skip, take), subscriber)
    }

    /**
     * 删除我的动态
     */
    fun deleteMyMoment(subscriber: Observer<String>, pid: Int) {
        toSubscribe(mApiService.deleteMyMoment(pid), subscriber)
    }

    /**
     * 设置当前位置(上传标志位)
     */
    fun uploadPosition(subscriber: Observer<String>, auto_num: Int) {
        // The device number and language come from SP; only auto_num comes from the caller.
        toSubscribe(mApiService.uploadPosition(SP.deviceno, SP.language, auto_num), subscriber)
    }

    /**
     * 我的看过的展览
     */
    fun myFooted(subscriber: Observer<List<MineEx>>) {
        // The arguments 1, 0 and 20 are fixed, so callers cannot change the request window;
        // myLiked and myComment send the same three values.
        toSubscribe(mApiService.myFooted(1, 0, 20), subscriber)
    }

    /**
     * 我的点赞
     */
    fun myLiked(subscriber: Observer<List<MineEx>>) {
        toSubscribe(mApiService.myLiked(1, 0, 20), subscriber)
    }

    /**
     * 我的点评
     */
    fun myComment(subscriber: Observer<List<MineEx>>) {
        toSubscribe(mApiService.myComment(1, 0, 20), subscriber)
    }

    /**
     * 加载该层所拥有的地图信息
     */
    fun loadMapInfo(subscriber: Observer<List<MapInfo>>, floor_id: Int) {
        toSubscribe(mApiService.loadMapInfo(SP.language, floor_id), subscriber)
    }

    /**
     * 加载地图当前的所有marker
     */
    fun loadCurrentMapMarkers(subscriber: Observer<List<MapMarker>>, map_id: Int) {
        // The argument order is the reverse of loadMapInfo (map id before language) and has to
        // follow the ApiService declaration.
        toSubscribe(mApiService.loadCurrentMapMarkers(map_id, SP.language), subscriber)
    }

    /**
     * 展品检索
     */
    fun exhibitSearch(subscriber: Observer<List<ExhibitListBean>>, keyword: String) {
        toSubscribe(mApiService.exhibitSearch(keyword, SP.language), subscriber)
    }

    /**
     * 获取导览路线列表
     */
    fun roadList(subscriber: Observer<List<RoadInfo>>) {
        toSubscribe(mApiService.roadList(SP.language), subscriber)
    }

    /**
     * 获取服务点列表
     */
    fun servicePointList(subscriber: Observer<List<ServicePoint>>) {
        toSubscribe(mApiService.servicePointList(), subscriber)
    }

    /**
     * 获取蓝牙展品信息
     */
    fun getBleExhibit(subscriber: Observer<List<BleExhibit>>, autonum_str: Int) {
        // Calls ApiService.bleExhibit; the wrapper's name differs from the service method's name.
        toSubscribe(mApiService.bleExhibit(SP.language, autonum_str), subscriber)
    }

    fun getFriendCurrentLocation(subscriber: Observer<TBLocation>, user_number: Int) {
        toSubscribe(mApiService.getFriendCurrentLocation(user_number), subscriber)
    }

    /**
     *获取所有导览路线详情
     */
    fun roadDetailAll(subscriber: Observer<List<RoadDetail>>) {
        // The 0 is fixed; SP.language is read at call time.
        toSubscribe(mApiService.roadDetailAll(SP.language, 0), subscriber)
    }

    /**
     *获取单条导览路线详情
     */
    fun getMapRoadInfo(subscriber: Observer<List<MapRoadInfo>>, map_id: Int, road_id: Int) {
        toSubscribe(mApiService.getRoadInfo(SP.language, map_id, road_id), subscriber)
    }

    fun loadMapServicePoint(subscriber: Observer<List<MapServicePoint>>, map_id: Int) {
        toSubscribe(mApiService.getMapServicePoint(SP.language, map_id), subscriber)
    }

    /**
     *快速导览创建一条系统路线 并返回路线详情
     */
    fun getRoadNavigation(subscriber: Observer<List<MapRoadInfo>>, map_id: Int, exhibit_id: Int) {
        // SP.deviceno is sent with the map and exhibit ids. The result type is the same as in
        // getMapRoadInfo, so one observer type can handle both.
        toSubscribe(mApiService.getRoadNavigation(SP.language, SP.deviceno, map_id, exhibit_id), subscriber)
    }

    /**
     *地图无障碍路线查询终点
     */
    fun getMapserviceSearch(subscriber: Observer<MapServiceSearch>, type_id: Int, map_id: Int) {
        // Unlike most other map calls here, this one sends no language.
        toSubscribe(mApiService.getMapServiceSearch(type_id, map_id), subscriber)
    }

}
