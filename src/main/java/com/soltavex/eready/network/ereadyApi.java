/*
 * Builds and sends the app's HTTP calls to its backend through Retrofit, grouped into three
 * service interfaces: user account, general info, and station or scooter statistics. Each public
 * method takes the current time in seconds, has NetworkManager derive a mac string from that same
 * value, and passes both as the timestamp and mac form fields together with the call's own
 * parameters. The finished Call then goes to one of NetworkManager's addPostRequest variants,
 * which runs it and returns the result to the listener. Choosing a variant depends on the declared
 * response type: a raw type, a CommonResponse wrapper or a CommonArrayResponse wrapper.
 */
package com.soltavex.eready.network;

import android.app.Activity;
import android.util.Log;

import com.soltavex.eready.module.CommonArrayResponse;
import com.soltavex.eready.module.CommonResponse;
import com.soltavex.eready.module.error_code.ErrorCodeResult;
import com.soltavex.eready.module.geo_fence.GeoFenceResponse;
import com.soltavex.eready.module.go_station.CycleStatisticData;
import com.soltavex.eready.module.go_station.GoStationData;
import com.soltavex.eready.module.go_station.RidingHistoryData;
import com.soltavex.eready.module.go_station.ScooterStatusData;
import com.soltavex.eready.module.go_station.VmStatusData;
import com.soltavex.eready.module.notification.FirebaseInfo;
import com.soltavex.eready.module.point.PointData;
import com.soltavex.eready.module.scooter_info.JWTResponse;
import com.soltavex.eready.module.scooter_info.SendSLResponse;
import com.soltavex.eready.module.scooter_info.StaticInfoData;
import com.soltavex.eready.module.sound.SoundData;
import com.soltavex.eready.module.sound.ThemeRawResponse;
import com.soltavex.eready.module.user_info.CheckUserLoginData;
import com.soltavex.eready.module.user_info.DeviceLogoutData;
import com.soltavex.eready.module.user_info.LoginResponse;
import com.soltavex.eready.module.user_info.LogoutData;
import com.soltavex.eready.module.user_info.RegisterData;
import com.soltavex.eready.module.user_info.ScootersData;
import com.soltavex.eready.module.user_info.UnregisterData;
import com.soltavex.eready.module.user_info.UserModifyData;
import com.soltavex.eready.module.user_info.VersionResponse;
import com.soltavex.eready.module.weather.WeatherData;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Single shared entry point, reached through getInstance. It holds no per-request state, so one
 * instance serves every caller.
 */
public class ereadyApi {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ereadyApi mEreadyApi;
    private static String platform = "android";
    /**
     * Creates the instance the first time it is called and returns that same object on every later
     * call.
     */
    public static ereadyApi getInstance(){
        if( mEreadyApi ==null){
            mEreadyApi = new ereadyApi();
        }
        return mEreadyApi;
    }


    /**
     * Each call asks NetworkManager's Retrofit to create a new proxy for the interface, so any
     * base URL or client settings come from NetworkManager at call time. The two getters below
     * work the same way.
     */
    private ereadyApi.UserInfoService getUserInfoService(){
        return NetworkManager.getInstance().getRetrofit().create(ereadyApi.UserInfoService.class);
    }
    private ereadyApi.eReadyInfoService getReadyInfoService(){
        return NetworkManager.getInstance().getRetrofit().create(ereadyApi.eReadyInfoService.class);
    }
    private ereadyApi.goStationService getGoStationService(){
        return NetworkManager.getInstance().getRetrofit().create(ereadyApi.goStationService.class);
    }
    //-----------------------------------------------------
    //  User-Service API
    //-----------------------------------------------------

    public void userPost(Activity mActivity, String account, String pwd, NetworkManager.NetworkManagerListener<LoginResponse> mListener){
        // Whole seconds since the epoch; integer division drops the milliseconds, so 1700000000999
        // ms becomes 1700000000.
        long currentTimestamp = System.currentTimeMillis()/1000;
        // The mac is derived from this exact timestamp, and the same number is sent as the
        // timestamp field. Reading the clock a second time for the field could send a value that
        // differs from the one the mac was computed from.
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        // The fixed "N" fills the og-encrypt form field. The device id comes from NetworkManager,
        // not from the caller.
        retrofit2.Call<LoginResponse> request = getUserInfoService().userPost(
                account,
                pwd,
                NetworkManager.getInstance().getDeviceId(mActivity), "N",currentTimestamp+"", mac);
        // The Call is already typed as LoginResponse, so it goes through plain addPostRequest
        // instead of the CommonResponse conversion path.
        NetworkManager.getInstance().addPostRequest(mActivity,request,LoginResponse.class,mListener);
    }

    /**
     * Sends only the login token. The server replies with a CommonResponse, and NetworkManager
     * turns it into LogoutData for the listener.
     */
    public void userLogoutPost(Activity mActivity, String login_token, NetworkManager.NetworkManagerListener<LogoutData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request = getUserInfoService().userLogoutPost(
                login_token,currentTimestamp+"", mac);
        // The request is typed CommonResponse but the listener expects LogoutData, so
        // LogoutData.class is passed so the wrapper can be converted to that type.
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,LogoutData.class,mListener);
    }

    /**
     * Logs out by the device id that the caller supplies, not by this device's id. It posts to the
     * same path that deviceLogout in UserInfoService declares.
     */
    public void userDeviceLogout(Activity mActivity, String device_id , NetworkManager.NetworkManagerListener<DeviceLogoutData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request = getUserInfoService().userDeviceLogout(
                device_id,currentTimestamp+"", mac);
        // Uses DeviceLogoutData as its result type, the same class that uidLogout uses below.
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,DeviceLogoutData.class,mListener);
    }

    /**
     * Logs out by user id instead of by device. The listener still receives DeviceLogoutData.
     */
    public void uidLogout(Activity mActivity, String u_id , NetworkManager.NetworkManagerListener<DeviceLogoutData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request = getUserInfoService().uidLogout(
                u_id,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,DeviceLogoutData.class,mListener);
    }



    /**
     * Sends nothing but timestamp and mac. The response is deserialized straight to
     * ErrorCodeResult, with no CommonResponse wrapper.
     */
    public void getSdkErrorCode(Activity mActivity, NetworkManager.NetworkManagerListener<ErrorCodeResult> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<ErrorCodeResult> request = getUserInfoService().getSdkErrorCode(currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequest(mActivity,request,ErrorCodeResult.class,mListener);
    }




    /**
     * Links the scooter s_id to the account behind loginToken. scooterUnregister below takes the
     * same two values to undo this.
     */
    public void scooterRegister(Activity mActivity, String loginToken, String s_id, NetworkManager.NetworkManagerListener<RegisterData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request =  getUserInfoService().scooterRegister(loginToken,s_id,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,RegisterData.class,mListener);
    }

    /**
     * Sends only s_id, with no login token. The result is converted from CommonResponse into
     * ScootersData, the same type scooterPut returns.
     */
    public void scooterPost(Activity mActivity, String s_id, NetworkManager.NetworkManagerListener<ScootersData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request =  getUserInfoService().scooterPost(s_id, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,ScootersData.class,mListener);
    }

    /**
     * Counterpart of scooterRegister, with the same parameters and a different path. The result is
     * converted into UnregisterData.
     */
    public void scooterUnregister(Activity mActivity, String loginToken, String s_id, NetworkManager.NetworkManagerListener<UnregisterData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request =  getUserInfoService().scooterUnregister(loginToken, s_id,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,UnregisterData.class,mListener);
    }
    /**
     * Sends the stored login token, this device's id and the caller's reg_id. The call site logs
     * reg_id as the Firebase token. The device id is read once for the log and again for the
     * request.
     */
    public void checkLogin(Activity mActivity,
                           String login_token,
                           String reg_id,
                           NetworkManager.NetworkManagerListener<CheckUserLoginData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("ER_LOG", "getDeviceId"+NetworkManager.getInstance().getDeviceId(mActivity));
        Log.e("ER_LOG", "firebaseTokenId"+reg_id);
        retrofit2.Call<CommonResponse> request =  getUserInfoService().checkLogin(
                    login_token,
                    NetworkManager.getInstance().getDeviceId(mActivity),
                    reg_id,
                    currentTimestamp+"", mac
                                                                                               );
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,CheckUserLoginData.class,mListener);
    }

    //-----------------------------------------------------
    //  eReadyInfo-Service API
    //-----------------------------------------------------

    public void getGeoFenceData(Activity mActivity, NetworkManager.NetworkManagerListener<GeoFenceResponse[]> mListener){
        // 空參數, 只帶 Device Id
        this.getGeoFenceData(mActivity,0,0,"",mListener);
    }

    /**
     * Posts an empty id and a fixed data value of "1" along with the coordinates, device id and
     * token. The overload above passes lat and lng as 0 and an empty token. Unlike most calls
     * here, it hands addPostRequestToCommonArrayObj an extra false argument.
     */
    public void getGeoFenceData(Activity mActivity, double lat, double lng, String loginToken,  NetworkManager.NetworkManagerListener<GeoFenceResponse[]> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonArrayResponse> request  = getReadyInfoService().getGeoFence("",lat, lng, "1",
                NetworkManager.getInstance().getDeviceId(mActivity),
                loginToken,currentTimestamp+"", mac
        );
        // The array variant converts the CommonArrayResponse into a GeoFenceResponse[] for the
        // listener.
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,false,request,GeoFenceResponse[].class,mListener);
    }



    /**
     * Sends only timestamp and mac. The wrapper is converted into StaticInfoData.
     */
    public void getStaticInfo(Activity mActivity, NetworkManager.NetworkManagerListener<StaticInfoData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request  =  getReadyInfoService().getStaticInfo(currentTimestamp+"", mac );
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,StaticInfoData.class,mListener);
    }



    /**
     * Same shape as getStaticInfo, but posts to the version path and converts the result into
     * VersionResponse.
     */
    public void getVersion(Activity mActivity, NetworkManager.NetworkManagerListener< VersionResponse> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request  =  getReadyInfoService().getVersion(currentTimestamp+"", mac );
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,VersionResponse.class,mListener);
    }

    /**
     * The theme and scooter id go as form fields, and the server field for the id is spelled
     * ScooterId. The response is deserialized directly to ThemeRawResponse.
     */
    public void getThemeRaw(Activity mActivity, String theme, String scooterId,  NetworkManager.NetworkManagerListener<ThemeRawResponse> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("LOG", "theme"+theme);
        Log.e("LOG", "scooterId"+scooterId);
        Log.e("LOG", "currentTimestamp"+currentTimestamp);
        Log.e("LOG", "mac"+mac);
        retrofit2.Call<ThemeRawResponse> request =  getReadyInfoService().getThemeRaw(theme, scooterId, currentTimestamp+"", mac );
        // Uses the addPostRequest overload with the extra false argument, like setFcmStatus and
        // getScooterJwt.
        NetworkManager.getInstance().addPostRequest(mActivity,false,request,ThemeRawResponse.class,mListener);
    }

    /**
     * No parameters beyond timestamp and mac. The array wrapper is converted into SoundData[].
     */
    public void getSoundEffect(Activity mActivity, NetworkManager.NetworkManagerListener<SoundData[]> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonArrayResponse> request=  getReadyInfoService().getSoundEffect(currentTimestamp+"", mac );
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,request,SoundData[].class,mListener);
    }



    /**
     * Sends a multipart request with text parts and an optional image file. Every text argument is
     * wrapped as-is, so an empty string is sent as an empty part, not left out.
     */
    public void userPut(Activity mActivity, String login_token,
                        String newPassword, String newUserName, String birthday, String imgPath,
                        NetworkManager.NetworkManagerListener< UserModifyData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("ER_LOG", "newUserName"+newUserName
                +"\nbirthday"+birthday
                +"\nimg_path"+imgPath
                +"\ngetDeviceId"+NetworkManager.getInstance().getDeviceId(mActivity)) ;
        MultipartBody.Part img;
        String mimeType;
        // The MIME type is chosen by a substring match anywhere in the path. "/img/a.png" gives
        // image/png, while "/img/a.jpeg" or "/img/a.webp" fall back to image/jpg.
        if(imgPath.contains(".png")){
            mimeType = "image/png";
        } else {
            mimeType = "image/jpg";
        }

        // The file part is built before the empty-path check below. With an empty path it is still
        // created from new File(""), then dropped.
        File file = new File(imgPath);
        final RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);
        // The part carries its own field name, u_image, and the file's base name. This is why the
        // matching @Part in userPut needs no name.
        img = MultipartBody.Part.createFormData("u_image",  file.getName(), requestFile);


        // Each scalar value becomes a text/plain body so Retrofit can send it as a named multipart
        // part.
        RequestBody pDeviceId =
                RequestBody.create(
                        MediaType.parse("text/plain"), NetworkManager.getInstance().getDeviceId(mActivity) );
        RequestBody pLoginToken =
                RequestBody.create(
                        MediaType.parse("text/plain"), login_token );
        RequestBody pNewPassword =
                RequestBody.create(
                        MediaType.parse("text/plain"), newPassword );
        RequestBody pBirthday =
                RequestBody.create(
                        MediaType.parse("text/plain"), birthday );
        RequestBody pNickname =
                RequestBody.create(
                        MediaType.parse("text/plain"), newUserName );
        // The timestamp goes as a string part, built from the same value the mac was derived from.
        RequestBody pTimestamp =
                RequestBody.create(
                        MediaType.parse("text/plain"), currentTimestamp+"" );
        RequestBody pMac =
                RequestBody.create(
                        MediaType.parse("text/plain"), mac );
        // 沒有圖片路徑時不上傳圖片
        if(imgPath.length() == 0){
            // Retrofit skips null @Part values, so with no path the request carries no image part
            // at all.
            img = null;
        }
        // Argument order must match the declared parameters of UserInfoService.userPut. The image
        // part sits between nickname and timestamp.
        retrofit2.Call<CommonResponse> request = getUserInfoService().userPut(
                pDeviceId, pLoginToken, pNewPassword, pBirthday,
                pNickname,
                img, pTimestamp, pMac
        );
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,UserModifyData.class,mListener);
    }
    /**
     * The caller's order is loginToken, s_id, Jsondata, but the service method takes jsondata
     * first, so the arguments are reordered at the call below.
     */
    public void sendScooterLocation(Activity mActivity, String loginToken, String s_id,  String Jsondata, NetworkManager.NetworkManagerListener<SendSLResponse> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        Log.e("ER_LOG", "jsondata"+Jsondata);
        Log.e("ER_LOG", "s_id"+s_id);

        // Wraps the JSON text in brackets so the server gets an array. A single object such as
        // {"a":1} becomes [{"a":1}], and comma-joined objects become a multi-element array.
        retrofit2.Call<SendSLResponse> request =  getUserInfoService().sendScooterLocation( "["+Jsondata+"]", s_id,loginToken, currentTimestamp+"", mac );
        NetworkManager.getInstance().addPostRequest(mActivity,request,SendSLResponse.class,mListener);
    }

    /**
     * Renames the scooter by s_id. Like scooterPost it sends no login token, and the result is
     * converted into ScootersData.
     */
    public void scooterPut(Activity mActivity, String s_id, String customName, NetworkManager.NetworkManagerListener<ScootersData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request =  getUserInfoService().scooterPut( s_id, customName,currentTimestamp+"", mac );
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,ScootersData.class,mListener);
    }

    /**
     * Every filter value, including the coordinates and range, is passed as a string and sent
     * unchanged. This device's id is added from NetworkManager.
     */
    public void getPoints(Activity mActivity, String type, String a_id, String keyword, String user_lat, String user_lng, String range, String loginToken, NetworkManager.NetworkManagerListener<PointData> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse>
                request  = getReadyInfoService().getPoints(type,a_id, keyword,user_lat, user_lng, range, NetworkManager.getInstance().getDeviceId(mActivity),loginToken,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,PointData.class,mListener);
    }


    /**
     * Fetches pushed notifications for a user and scooter pair. The array wrapper is converted
     * into FirebaseInfo[], and the extra false argument is passed.
     */
    public void getFcmPushed(Activity mActivity, String u_id, String s_id, NetworkManager.NetworkManagerListener<FirebaseInfo[]> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonArrayResponse> request =
                getReadyInfoService().getFcmPushed(u_id,s_id,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,false,request,FirebaseInfo[].class,mListener );
    }

    /**
     * fcm_ids is a single string, sent as-is. The listener receives the raw CommonResponse with no
     * conversion.
     */
    public void setFcmStatus(Activity mActivity, String fcm_ids, String status, NetworkManager.NetworkManagerListener<CommonResponse> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonResponse> request =
                getReadyInfoService().setFcmStatus(fcm_ids,status, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequest(mActivity,false,request,CommonResponse.class,mListener );
    }

    /**
     * Requests a JWT for the scooter identified by s_vin. The response is deserialized directly to
     * JWTResponse.
     */
    public void getScooterJwt(Activity mActivity, String s_vin, NetworkManager.NetworkManagerListener<JWTResponse> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<JWTResponse> request =
                getReadyInfoService().getScooterJwt(s_vin, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequest(mActivity,false,request,JWTResponse.class,mListener );
    }

    /**
     * The only call with no timestamp or mac. It is a parameterless GET, and its array wrapper is
     * converted into WeatherData[].
     */
    public void getWeatherData(Activity mActivity, NetworkManager.NetworkManagerListener<WeatherData[]> mListener){
        retrofit2.Call<CommonArrayResponse> request =  getReadyInfoService().getWeatherData( );
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,false,request,WeatherData[].class,mListener);
    }
    //-----------------------------------------------------
    //  GO-STATION-Service API
    //-----------------------------------------------------

      public void getVmStatues(Activity mActivity, String g_vm_id_list, NetworkManager.NetworkManagerListener<VmStatusData> mListener ){
        // g_vm_id_list is one caller-formatted string, passed unchanged. The wrapper is converted
        // into VmStatusData.
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request =
                getGoStationService().getVmStatues(g_vm_id_list, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,VmStatusData.class,mListener );
    }

    /**
     * Looks up by licence plate and converts the result into ScooterStatusData.
     */
    public void getScooterUser(Activity mActivity, String s_licence_plate, NetworkManager.NetworkManagerListener<ScooterStatusData> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonResponse> request =
                getGoStationService().getScooterUser(s_licence_plate,currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonObj(mActivity,request,ScooterStatusData.class,mListener );
    }

    /**
     * startTime and endTime go as time_from and time_to, exactly as given. No range check is done
     * here.
     */
    public void scooterRidingHistories(Activity mActivity, String s_scooter_id, String startTime, String endTime, NetworkManager.NetworkManagerListener<RidingHistoryData[]> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonArrayResponse> request =
                getGoStationService().scooterRidingHistories(s_scooter_id, startTime, endTime, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,request,RidingHistoryData[].class,mListener );
    }

    /**
     * Same parameters as scooterRidingHistories, but the range is sent as cycle_start_time_from
     * and cycle_start_time_to.
     */
    public void scooterCycleStatistics(Activity mActivity, String s_scooter_id, String startTime, String endTime, NetworkManager.NetworkManagerListener<CycleStatisticData[]> mListener ){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);
        retrofit2.Call<CommonArrayResponse> request =
                getGoStationService().scooterCycleStatistics(s_scooter_id, startTime, endTime, currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,request,CycleStatisticData[].class,mListener );
    }


    /**
     * Fetches the station list with only timestamp and mac. The array wrapper is converted into
     * GoStationData[].
     */
    public void getGoStation(Activity mActivity, NetworkManager.NetworkManagerListener<GoStationData[]> mListener){
        long currentTimestamp = System.currentTimeMillis()/1000;
        String mac = NetworkManager.getInstance().getMacStr(currentTimestamp);

        retrofit2.Call<CommonArrayResponse> request  = getGoStationService().getGoStation(currentTimestamp+"", mac);
        NetworkManager.getInstance().addPostRequestToCommonArrayObj(mActivity,request,GoStationData[].class,mListener);
    }








    //-----------------------------------------------------
    //  User Info interface
    //-----------------------------------------------------

    interface UserInfoService {

        @FormUrlEncoded
        @POST("api/check_login")
        retrofit2.Call<CommonResponse> checkLogin(
                @Field("login_token") String login_token ,
                @Field("device_id") String device_id ,
                @Field("reg_id") String reg_id ,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Declares the same path and fields as userDeviceLogout below.
         */
        @FormUrlEncoded
        @POST("api/device_logout")
        retrofit2.Call<CommonResponse> deviceLogout(
                @Field("device_id") String device_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Each endpoint in this interface ends with the timestamp and mac pair that the public
         * wrappers fill in.
         */
        @FormUrlEncoded
        @POST("api/scooter_post")
        retrofit2.Call<CommonResponse> scooterPost(
                @Field("s_id") String s_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Has the same fields as scooterRegister. Only the path differs.
         */
        @FormUrlEncoded
        @POST("api/scooter_unregister")
        retrofit2.Call<CommonResponse> scooterUnregister(
                @Field("login_token") String login_token,
                @Field("s_id") String s_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        @FormUrlEncoded
        @POST("api/scooter_register")
        retrofit2.Call<CommonResponse> scooterRegister(
                @Field("login_token") String login_token,
                @Field("s_id") String s_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * Declared to return ErrorCodeResult directly, which is why its wrapper uses
         * addPostRequest.
         */
        @FormUrlEncoded
        @POST("api/sdk_error_code")
        retrofit2.Call<ErrorCodeResult> getSdkErrorCode(@Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * The password goes as a plain form field. og-encrypt carries whatever flag the wrapper
         * supplies.
         */
        @FormUrlEncoded
        @POST("api/user_post")
        retrofit2.Call<LoginResponse> userPost(
                @Field("account") String account,
                @Field("password") String pwd,
                @Field("device_id") String device_id,
                @Field("og-encrypt") String encrypt,
                @Field("timestamp") String timestamp, @Field("mac") String mac);


        /**
         * Sends only the login token plus the timestamp and mac pair.
         */
        @FormUrlEncoded
        @POST("api/user_logout_post")
        retrofit2.Call<CommonResponse> userLogoutPost(
                @Field("login_token") String login_token,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Target of userDeviceLogout. Its path and fields are the same as deviceLogout above.
         */
        @FormUrlEncoded
        @POST("api/device_logout")
        retrofit2.Call<CommonResponse> userDeviceLogout(
                @Field("device_id") String device_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);

        /**
         * Logs out by u_id and shares the field layout of the two device-logout methods.
         */
        @FormUrlEncoded
        @POST("api/uid_logout")
        retrofit2.Call<CommonResponse> uidLogout(
                @Field("u_id") String u_id,
                @Field("timestamp") String timestamp, @Field("mac") String mac);



        /**
         * Receives the bracketed JSON text built by sendScooterLocation as the jsondata field.
         */
        @FormUrlEncoded
        @POST("api/send_scooter_location")
        retrofit2.Call<SendSLResponse> sendScooterLocation(
                @Field("jsondata") String jsondata,
                @Field("s_id") String s_id,
                @Field("login_token") String login_token,
                @Field("timestamp") String timestamp, @Field("mac") String mac);



        /**
         * The new name is sent as custom_name next to s_id.
         */
        @FormUrlEncoded
        @POST("api/scooter_put")
        retrofit2.Call<CommonResponse> scooterPut(
                @Field("s_id") String s_id,
                @Field("custom_name") String custom_name,
                @Field("timestamp") String timestamp, @Field("mac") String mac);


        @Multipart
        @POST("api/user_put")
        retrofit2.Call<CommonResponse> userPut(
                @Part("device_id") RequestBody pDeviceId,
                @Part("login_token") RequestBody pLoginToken,
                @Part("new_password") RequestBody pNewPassword,
                @Part("birthday") RequestBody pBirthday,
                @Part("nickname") RequestBody pNickname,
                @Part MultipartBody.Part img,
                @Part("timestamp") RequestBody pTimestamp,
                @Part("mac") RequestBody pMac );


        }


        //-----------------------------------------------------
        // eReadyInfo Service interface
        //-----------------------------------------------------
        interface eReadyInfoService {


            /**
             * lat and lng are doubles. Retrofit turns them into text with String.valueOf, so 0 is
             * sent as "0.0".
             */
            @FormUrlEncoded
            @POST("api/get_geofence")
            retrofit2.Call<CommonArrayResponse> getGeoFence(@Field("id") String id,
                                                            @Field("lat") double lat,
                                                            @Field("lng") double lng,
                                                            @Field("data") String data,
                                                            @Field("device_id") String device_id,
                                                            @Field("login_token") String login_token,
                                                            @Field("timestamp") String timestamp,
                                                            @Field("mac") String mac);

            /**
             * Every field is a String here, so the caller controls the exact text of the
             * coordinates and range.
             */
            @FormUrlEncoded
            @POST("api/get_points")
            retrofit2.Call<CommonResponse> getPoints(@Field("type") String type,
                                                     @Field("a_id") String a_id,
                                                     @Field("keyword") String keyword,
                                                     @Field("user_lat") String user_lat,
                                                     @Field("user_lng") String user_lng,
                                                     @Field("range") String range,
                                                     @Field("device_id") String device_id,
                                                     @Field("login_token") String login_token,
                                                     @Field("timestamp") String timestamp,
                                                     @Field("mac") String mac);



            /**
             * Returns the array wrapper, which is converted into FirebaseInfo[] by the public
             * method.
             */
            @FormUrlEncoded
            @POST("api/get_fcm_pushed")
            retrofit2.Call<CommonArrayResponse> getFcmPushed(@Field("u_id") String u_id,
                                                             @Field("s_id") String s_id,
                                                             @Field("timestamp") String timestamp,
                                                             @Field("mac") String mac);

            /**
             * Returns a plain CommonResponse that is handed to the listener unchanged.
             */
            @FormUrlEncoded
            @POST("api/set_fcm_status")
            retrofit2.Call<CommonResponse> setFcmStatus(@Field("fcm_ids") String fcm_ids,
                                                             @Field("status") String status,
                                                             @Field("timestamp") String timestamp,
                                                             @Field("mac") String mac);


            /**
             * Declared with JWTResponse as its return type, so no wrapper conversion applies.
             */
            @FormUrlEncoded
            @POST("api/get_scooter_jwt")
            retrofit2.Call<JWTResponse> getScooterJwt(@Field("s_vin") String s_vin,
                                                      @Field("timestamp") String timestamp,
                                                      @Field("mac") String mac);
            /**
             * Takes only the timestamp and mac fields.
             */
            @FormUrlEncoded
            @POST("api/get_static_info")
            retrofit2.Call<CommonResponse> getStaticInfo(@Field("timestamp") String timestamp,
                                                         @Field("mac") String mac);


            /**
             * Takes only the timestamp and mac fields, like getStaticInfo.
             */
            @FormUrlEncoded
            @POST("api/get_version")
            retrofit2.Call<CommonResponse> getVersion(@Field("timestamp") String timestamp,
                                                      @Field("mac") String mac);


            /**
             * The scooter id field name is capitalised as ScooterId, unlike the snake_case fields
             * elsewhere.
             */
            @FormUrlEncoded
            @POST("api/get_theme_raw")
            retrofit2.Call<ThemeRawResponse> getThemeRaw(@Field("theme") String theme,
                                                         @Field("ScooterId") String scooterId,
                                                         @Field("timestamp") String timestamp,
                                                         @Field("mac") String mac);

            /**
             * Returns the array wrapper, later converted into SoundData[].
             */
            @FormUrlEncoded
            @POST("api/get_sound_effect")
            retrofit2.Call<CommonArrayResponse> getSoundEffect(@Field("timestamp") String timestamp,
                                               @Field("mac") String mac);


            /**
             * Plain GET with no query or form fields, and so no timestamp or mac.
             */
            @GET("api/weather_data")
            retrofit2.Call<CommonArrayResponse> getWeatherData();


        }
        /**
         * Station and scooter statistics endpoints. They are reached through getGoStationService
         * and follow the same timestamp and mac convention.
         */
        interface goStationService{


            /**
             * Single lookup field, s_licence_plate, followed by the timestamp and mac pair.
             */
            @FormUrlEncoded
            @POST("api/get_scooter_user")
            retrofit2.Call<CommonResponse> getScooterUser(@Field("s_licence_plate") String s_licence_plate,
                                                          @Field("timestamp") String timestamp,
                                                          @Field("mac") String mac);

            /**
             * The time range fields are strings passed through from scooterRidingHistories without
             * parsing.
             */
            @FormUrlEncoded
            @POST("api/scooter_riding_histories")
            retrofit2.Call<CommonArrayResponse> scooterRidingHistories(@Field("s_scooter_id") String s_scooter_id,
                                                 @Field("time_from") String time_from,
                                                 @Field("time_to") String time_to,
                                                 @Field("timestamp") String timestamp,
                                                 @Field("mac") String mac);

            /**
             * The range names refer to cycle start times. They are filled from the startTime and
             * endTime of scooterCycleStatistics.
             */
            @FormUrlEncoded
            @POST("api/scooter_cycle_statistics")
            retrofit2.Call<CommonArrayResponse> scooterCycleStatistics(@Field("s_scooter_id") String s_scooter_id,
                                                                       @Field("cycle_start_time_from") String cycle_start_time_from,
                                                                       @Field("cycle_start_time_to") String cycle_start_time_to,
                                                                       @Field("timestamp") String timestamp,
                                                                       @Field("mac") String mac);




            /**
             * Takes only the timestamp and mac fields and returns the array wrapper.
             */
            @FormUrlEncoded
            @POST("api/get_gostation")
            retrofit2.Call<CommonArrayResponse> getGoStation(@Field("timestamp") String timestamp,
                                      @Field("mac") String mac);


            /**
             * The id list travels as one form field, in whatever format the caller built.
             */
            @FormUrlEncoded
            @POST("api/get_vm_statues")
            retrofit2.Call<CommonResponse> getVmStatues(@Field("g_vm_id_list") String g_vm_id_list,
                                                              @Field("timestamp") String timestamp,
                                                              @Field("mac") String mac);


        }


    }
