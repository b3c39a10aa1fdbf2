/*
 * Declares the app's HTTP endpoints for Retrofit, with each method bound to a relative path that
 * Retrofit resolves against the base URL of the instance creating the service. Each method returns
 * an RxJava Observable that emits one ApiResponse holding the decoded payload. Reads use GET with
 * query parameters, form posts pair @FormUrlEncoded with @Field, and file uploads use @Multipart
 * parts built by the caller. The calls cover accounts, exhibitions and exhibits, maps and routes,
 * shared moments with comments and likes, reservations sent with an extra Domain-Name header, and
 * a chat-group gateway.
 */
package com.calvonex.smart.nhbwg.m.net.api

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

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Api Service
 * use rxjava and retrofit2  to help you manage api requests
 */
interface ApiService {

    /**
     * 发送短消息
     */
    @POST("send_vcode")
    @FormUrlEncoded
    fun sendVcode(@Field("phoneOremail") phoneOremail:String) : Observable<ApiResponse<String>>
    /**
     * 验证短信消息
     */
    @POST("users/check_vcode")
    @FormUrlEncoded
    fun usersCheckVcode(@Field("phoneOremail") phoneOremail:String,@Field("smscode") smscode:String): Observable<ApiResponse<String>>
    /**
     * 注册
     */
    @POST("users/register")
    @FormUrlEncoded
    fun usersRegister(@Field("username") username:String,@Field("smscode") smscode:String,@Field("password") password:String): Observable<ApiResponse<User>>
    /**
     * Sends username, password and deviceno as a form body. As with every call here, nothing goes
     * out until the Observable is subscribed, and each new subscription sends the request again.
     */
    @POST("users/login")
    @FormUrlEncoded
    fun usersLogin(@Field("username") username:String,@Field("password") password:String,@Field("deviceno") deviceno:String): Observable<ApiResponse<User>>
    @POST("users/register_bind")
    @FormUrlEncoded
    fun usersRegister_bind(@Field("openid") openid:String,@Field("b_from") b_from:String?,@Field("b_nickname") b_nickname:String,@Field("b_avatar") b_avatar:String): Observable<ApiResponse<User>>
    @GET("users/logout")
    fun usersLogout(): Observable<ApiResponse<String>>
    @GET("users/info")
    fun userInfo(): Observable<ApiResponse<User>>
    @POST("users/email")
    @FormUrlEncoded
    fun usersEmail(@Field("email") email:String): Observable<ApiResponse<String>>
    /**
     * Four non-null form fields go out together: username, the new password twice as password and
     * password_confirmation, and password_old.
     */
    @POST("users/password")
    @FormUrlEncoded
    fun usersPassword(@Field("username") username:String,@Field("password") password:String,@Field("password_confirmation") password_confirmation:String,@Field("password_old") password_old:String): Observable<ApiResponse<User>>
    @POST("users/phone")
    @FormUrlEncoded
    fun usersPhone(@Field("phone") phone:String): Observable<ApiResponse<String>>
    @POST("users/nickname")
    @FormUrlEncoded
    fun usersNickname(@Field("nickname") nickname:String): Observable<ApiResponse<String>>
    @POST("users/birthday")
    @FormUrlEncoded
    fun usersBirthday(@Field("birthday") birthday:String): Observable<ApiResponse<String>>
    /**
     * sex is an Int that Retrofit writes as text, so 1 is sent as sex=1 in the form body.
     */
    @POST("users/sex")
    @FormUrlEncoded
    fun usersSex(@Field("sex") sex:Int): Observable<ApiResponse<String>>
    @POST("users/province")
    @FormUrlEncoded
    fun usersProvince(@Field("province") province:String): Observable<ApiResponse<String>>

    /**
     * momentDoLike and commentDoLike both hit pai_dolike with a type flag but differ in the id
     * key; momentDoLike(1, 42) requests pai_dolike?type=1&pid=42.
     */
    @GET("pai_dolike")
    fun momentDoLike(@Query("type") type: Int,
                     @Query("pid") pid: Int): Observable<ApiResponse<Int>>

    /**
     * The same path as momentDoLike, keyed by comment_id instead of pid, e.g.
     * pai_dolike?type=1&comment_id=7.
     */
    @GET("pai_dolike")
    fun commentDoLike(@Query("type") type: Int,
                      @Query("comment_id") comment_id: Int): Observable<ApiResponse<Int>>

    /**
     * Uses the separate comment_do_like path and decodes a LikeBean instead of the Int that the
     * pai_dolike calls return.
     */
    @GET("comment_do_like")
    fun isLike(@Query("comment_id") comment_id: Int): Observable<ApiResponse<LikeBean>>

    /**
     * The part name carries its own quotes, so Retrofit writes Content-Disposition as form-data;
     * name="avatar"; filename="avatar.png" and the body is uploaded as a file; its media type
     * comes from the caller's RequestBody.
     */
    @Multipart
    @POST("users/avatar")
    fun usersAvatar(@Part("avatar\"; filename=\"avatar.png") image: RequestBody): Observable<ApiResponse<String>>

    /**
     * Uses the same quoted-name form to send img_file as avatar.png, while type travels as a
     * second part that the caller encodes into a RequestBody.
     */
    @Multipart
    @POST("pai_uploadimg")
    fun uploadPhoto(
            @Part("img_file\"; filename=\"avatar.png") image: RequestBody,@Part("type") type:RequestBody): Observable<ApiResponse<String>>

    /**
     * language is an Int code here but a String in loadAllExhibiton and loadExhibitonInfo; either
     * way it reaches the URL as query text.
     */
    @GET("intro")
    fun getIntro(@Query("language") language: Int,): Observable<ApiResponse<Intro>>

    @GET("province")
    fun getProvince( ): Observable<ApiResponse<List<Province>>>

    /**
     * skip and take go out as query parameters, so getMoment(20, 10) requests
     * pai_list?skip=20&take=10.
     */
    @GET("pai_list")
    fun getMoment(@Query("skip") skip: Int,
                  @Query("take") take: Int): Observable<ApiResponse<List<MomentBean>>>
    /**
     * Comments are fetched for one moment pid, with the same skip and take parameters as the
     * moment lists.
     */
    @GET("pai_comment_list")
    fun momentComment(@Query("pid") pid: Int,
                          @Query("skip") skip: Int,
                          @Query("take") take: Int): Observable<ApiResponse<List<CommentBean>>>

    @GET("my_pai_list")
    fun getMyMoment(@Query("skip") skip: Int,
                   @Query("take") take: Int): Observable<ApiResponse<List<MomentBean>>>

    @GET("exhibition_list")
    fun loadAllExhibiton(@Query("p") p: String, @Query("language") language: String): Observable<ApiResponse<Exhibition>>

    @GET("exhibition_info")
    fun loadExhibitonInfo(@Query("p") p: String,
                          @Query("exhibition_id") exhibition_id: String,
                          @Query("language") language: String): Observable<ApiResponse<ExhibitonInfoBean>>
    /**
     * All four values are Ints, including api_token, so the token travels in the URL query as a
     * number.
     */
    @GET("exhibit_info")
    fun getExhibitInfo(@Query("language") language: Int, @Query("exhibit_id") exhibit_id: Int, @Query("api_token") api_token: Int,@Query("road_id") road_id: Int):
            Observable<ApiResponse<ExhibitInfo>>

    /**
     * Lists exhibits for one exhibition_id, using the same skip/take parameters as the moment
     * lists.
     */
    @GET("exhibit_list")
    fun getExhibitList(@Query("language") language: Int,
                       @Query("exhibition_id") exhibition_id: Int,
                       @Query("skip") skip: Int,
                       @Query("take") take: Int): Observable<ApiResponse<List<ExhibitListBean>>>



    @GET("exhibit_hot")
    fun getHotExhibit(@Query("language") language: Int,
                      @Query("skip") skip: Int,
                      @Query("take") take: Int): Observable<ApiResponse<List<HotExhibit>>>
    @GET("visit_exhibit")
    fun visitExhibit(@Query("exhibit_id") exhibit_id: Int): Observable<ApiResponse<Int>>
    /**
     * The exhibit like uses do_like with exhibit_id and type, unlike pai_dolike for moments and
     * comments, and returns a LikeBean.
     */
    @GET("do_like")
    fun doLike(@Query("exhibit_id") exhibit_id: Int,
               @Query("type") type: Int): Observable<ApiResponse<LikeBean>>
    /**
     * Retrofit URL-encodes keyword by default, so spaces or Chinese text arrive percent-encoded in
     * the query string.
     */
    @GET("exhibit_search")
    fun exhibitSearch(@Query("keyword") keyword: String,
                      @Query("language") language: Int): Observable<ApiResponse<List<ExhibitListBean>>>
    /**
     * Markers and service points are both looked up by map_id plus language, while loadMapInfo
     * selects by floor_id.
     */
    @GET("map_exhibit")
    fun loadCurrentMapMarkers(@Query("map_id") map_id: Int,
                              @Query("language") language: Int): Observable<ApiResponse<List<MapMarker>>>

    @GET("map_list")
    fun loadMapInfo(@Query("language") language: Int,
                              @Query("floor_id") floor_id: Int): Observable<ApiResponse<List<MapInfo>>>


    /**
     * Takes no language, unlike getMapServicePoint, and decodes a single MapServiceSearch object
     * instead of a list.
     */
    @GET("service_point_search")
    fun getMapServiceSearch(@Query("type_id") type_id: Int,
                            @Query("map_id") map_id: Int): Observable<ApiResponse<MapServiceSearch>>
    @GET("map_service_point")
    fun getMapServicePoint(@Query("language") language: Int,
                           @Query("map_id") map_id: Int): Observable<ApiResponse<List<MapServicePoint>>>

    /**
     * my_liked, my_footed and my_comment share the same language, skip and take parameters and the
     * MineEx result, differing only in path.
     */
    @GET("my_liked")
    fun myLiked(@Query("language") language: Int,
                @Query("skip") skip: Int,
                @Query("take") take: Int): Observable<ApiResponse<List<MineEx>>>
    @GET("my_footed")
    fun myFooted(@Query("language") language: Int,
                 @Query("skip") skip: Int,
                 @Query("take") take: Int): Observable<ApiResponse<List<MineEx>>>
    @GET("my_comment")
    fun myComment(@Query("language") language: Int,
                  @Query("skip") skip: Int,
                  @Query("take") take: Int): Observable<ApiResponse<List<MineEx>>>
    @POST("send_words")
    @FormUrlEncoded
    fun sendFeedBack(@Field("word_content") word_content:String, @Field("contacts") contacts:String, @Field("word_img[]") word_img:Array<String>): Observable<ApiResponse<Int>>

    /**
     * The Kotlin parameter word_img is sent under the form key pai_img[], expanded per element as
     * in sendFeedBack.
     */
    @POST("send_pai")
    @FormUrlEncoded
    fun sendMoment(@Field("pai_content") pai_content:String, @Field("pai_img[]") word_img:Array<String>): Observable<ApiResponse<Int>>
    /**
     * 上传位置
     */
    @POST("positions")
    @FormUrlEncoded
    fun uploadPosition(@Field("deviceno") deviceno:String, @Field("language") language:Int, @Field("auto_num") auto_num:Int): Observable<ApiResponse<String>>

    /**
     * The parameter comment is written under the form key pai_comment together with the moment
     * pid.
     */
    @POST("pai_comment")
    @FormUrlEncoded
    fun writeMomentComment(@Field("pai_comment") comment:String, @Field("pid") pid:Int): Observable<ApiResponse<Int>>
    /**
     * Like the other reservation calls, it adds the static header Domain-Name: Voluteer.
     * reserve_id is a String here but an Int in the GET reservation calls.
     */
    @POST("explain_evaluate")
    @FormUrlEncoded
    @Headers("Domain-Name:Voluteer")
    fun explainEvaluate(@Field("uid") uid:Int, @Field("reserve_id") reserve_id:String, @Field("content") content:String,
                        @Field("star") star:Int): Observable<ApiResponse<String>>
    /**
     * lookEva and reserveDetail send the same uid and reserve_id pair and both decode a
     * ReserveDetail.
     */
    @GET("look_eva")
    @Headers("Domain-Name:Voluteer")
    fun lookEva(@Query("uid") uid: Int,
                @Query(value = "reserve_id") reserve_id:Int): Observable<ApiResponse<ReserveDetail>>
    @GET("reserve_detail")
    @Headers("Domain-Name:Voluteer")
    fun reserveDetail(@Query("uid") uid: Int,
                      @Query(value = "reserve_id") reserve_id:Int): Observable<ApiResponse<ReserveDetail>>
    /**
     * Sends the same uid and reserve_id pair as reserveDetail but returns an Int payload.
     */
    @GET("cancel_reserve")
    @Headers("Domain-Name:Voluteer")
    fun cancelReserve(@Query("uid") uid: Int,
                      @Query(value = "reserve_id") reserve_id:Int): Observable<ApiResponse<Int>>
    /**
     * Only uid is sent, and the reply decodes into a list of MyReserve.
     */
    @GET("my_reserve_list")
    @Headers("Domain-Name:Voluteer")
    fun myReserveList(@Query("uid") uid: Int
                     ): Observable<ApiResponse<List<MyReserve>>>

    /**
     * Takes no parameters and relies on the base URL and path alone; xjhdList and wcDetai below do
     * the same.
     */
    @GET("xl_list")
    fun culturalList(): Observable<ApiResponse<List<Cultural>>>

    @GET("cgzn")
    fun getCgzn(@Query("language") language: Int): Observable<ApiResponse<Intro>>

    @GET("online_reserve_link")
    @Headers("Domain-Name:Voluteer")
    fun onlineReserveLink(@Query("uid") uid: Int): Observable<ApiResponse<Reserve>>

    @GET("xjhd_list")
    fun xjhdList(): Observable<ApiResponse<List<XJHD>>>
    @GET("xl_detail_a")
    fun wcDetai(): Observable<ApiResponse<List<WC>>>
    /**
     * Fetches one XJHD by the numeric id query parameter.
     */
    @GET("xjhd_detail")
    fun xjhdDetail(@Query(value = "id") id: Int): Observable<ApiResponse<XJHD>>

    /**
     * 获取服务点列表
     */
    @GET("service_point_list")
    fun servicePointList( ): Observable<ApiResponse<List<ServicePoint>>>
    /**
     * Returns a device number as a String. usersLogin, uploadPosition and getRoadNavigation each
     * take a deviceno String.
     */
    @GET("request_deviceno")
    fun requestDeviceno( ): Observable<ApiResponse<String>>

    @GET("road_list")
    fun roadList(@Query("language") language: Int): Observable<ApiResponse<List<RoadInfo>>>

    /**
     * Deletion is sent as a GET with the moment pid in the query, so the request has no body.
     */
    @GET("del_my_pai_list")
    fun deleteMyMoment(@Query("pid") pid: Int): Observable<ApiResponse<String>>

    /**
     * Route data is keyed by language and road_id. getRoadInfo adds map_id, and getRoadNavigation
     * uses deviceno and exhibit_id instead of road_id.
     */
    @GET("road_detail_all")
    fun roadDetailAll(@Query("language") language: Int,
                      @Query("road_id") road_id: Int): Observable<ApiResponse<List<RoadDetail>>>


    @GET("road_info")
    fun getRoadInfo(@Query("language") language: Int,
                      @Query("map_id") map_id: Int,
                    @Query("road_id") road_id: Int): Observable<ApiResponse<List<MapRoadInfo>>>


    @GET("road_navigation")
    fun getRoadNavigation(@Query("language") language: Int,
                          @Query("deviceno") deviceno: String,
                          @Query("map_id") map_id: Int,
                    @Query("exhibit_id") exhibit_id: Int): Observable<ApiResponse<List<MapRoadInfo>>>

    /**
     * autonum_str is declared Int, so a single number is sent, e.g. autonum_str=5.
     */
    @GET("map_near_exhibit")
    fun bleExhibit(@Query("language") language: Int,
                   @Query("autonum_str") autonum_str: Int): Observable<ApiResponse<List<BleExhibit>>>


    //(绑定push）
    @GET("gateway/bind")
     fun bindPush(@Query("user_number") deviceno: Int,
                    @Query("client_id") client_id: String): Observable<ApiResponse<String>>
    //(创建聊天组）
    @GET("gateway/create_group")
    fun createGroup(@Query("user_number") user_number: Int,
               @Query("group_name") group_name: String): Observable<ApiResponse<TBInfo>>
    //查询是否在聊天组
    @GET("gateway/getGroupList")
    fun checkIsInGroup(@Query("user_number") deviceno: Int): Observable<ApiResponse<TBCheckGroup>>
    //退出聊天组
    @GET("gateway/exit_group")
     fun quitGroup(@Query("user_number") uid: Int,
                    @Query("group_number") group:Int): Observable<ApiResponse<String>>
    //加入聊天组
    @GET("gateway/join_group")
    fun joinGroup(@Query("user_number") user_number: Int,
                      @Query("group_number") group: Int): Observable<ApiResponse<TBInfo>>
    //查询组里成员列表
    @GET("gateway/users_list")
    fun loadGroupMembers(@Query("user_number") uid: Int,
                      @Query("group_number") group: Int): Observable<ApiResponse<TBFriend>>


    /**
     * User numbers go out as Strings here, while the gateway GET calls take user_number as Int.
     * All three form fields are required because none is nullable.
     */
    @FormUrlEncoded
    @POST("gateway/send_msg")
    fun sendContent(@Field("from_user_number") from_user_number:String, @Field("to_user_number") to_user_number:String,
                    @Field("content") content:String
    ): Observable<ApiResponse<String>>

    /**
     * Only user_number is sent, and the reply decodes into a TBLocation.
     */
    @GET("gateway/get_gps")
    //查询好友位置
    fun getFriendCurrentLocation(@Query("user_number") user_number: Int): Observable<ApiResponse<TBLocation>>

    /**
     * The two user numbers are sent as Strings along with skip and take, and the reply is a single
     * TBHistroy object instead of a list.
     */
    @GET("gateway/chat_message")
    //查询某段时间的聊天记录
    fun getChatHistory(@Query("from_user_number") from_user_number: String,
                       @Query("to_user_number") to_user_number: String,
                       @Query("skip") skip: Int,
                       @Query("take") take: Int): Observable<ApiResponse<TBHistroy>>

    /**
     * from_user_number and to_user_number are plain parts the caller wraps in RequestBody, and the
     * audio part uses the quoted-name form to upload as file chat_audio.mp3 under the field
     * chat_audio.
     */
    @Multipart
    @POST("gateway/upload_audio")
    fun uploadAudio(
        @Part("from_user_number")from_user_number:RequestBody,
        @Part("to_user_number")to_user_number:RequestBody,@Part("chat_audio\"; filename=\"chat_audio.mp3") audio: RequestBody): Observable<ApiResponse<TBAudioResult>>



}
