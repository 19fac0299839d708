/*
 * Keeps the signed-in user's record as one UserLoginInfo object in preferences under
 * KEY_USER_LOGIN_INFO, shared by every caller through a lazily created single instance. Each
 * writer first reads the stored record with getUserInfo, changes some fields and writes the whole
 * object back, so fields a method does not touch keep their earlier values. Passwords saved at
 * login become a "salt$hash" string that passwordMatches can check again. addFirebaseToken asks
 * the server to confirm the session, then either stores the refreshed token or clears the record
 * and sends the user to LoginActivity.
 */
package com.soltavex.eready.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.soltavex.eready.LoginActivity;
import com.soltavex.eready.R;
import com.soltavex.eready.module.user_info.CheckUserLoginData;
import com.soltavex.eready.module.user_info.LoginData;
import com.soltavex.eready.module.user_info.ScootersData;
import com.soltavex.eready.module.user_info.UserLoginInfo;
import com.soltavex.eready.network.NetworkManager;
import com.soltavex.eready.network.ereadyApi;
import com.soltavex.eready.tool.DialogTools;
import com.soltavex.eready.tool.PreferencesTools;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserInfoManager {
	/**
	 * Created on the first getInstance call and reused afterwards, so all screens read and write
	 * the same preferences key through one object.
	 */
	private static UserInfoManager sUserInfoManager = null;
	/**
	 * The whole UserLoginInfo is stored under this one key; userLoggedout removes it, after which
	 * getUserInfo has no record to return.
	 */
	public final static String KEY_USER_LOGIN_INFO = "key_preferences_user_login_info";

	public static UserInfoManager getInstance() {
		if (sUserInfoManager == null) {
			sUserInfoManager = new UserInfoManager();
		}
		return sUserInfoManager;
	}

	/**
	 * 是否登入
	 *
	 * @return True : 目前已登入
	 */
	public boolean isLoggedIn(Activity activity) {
		// A record alone is not enough: a stored record whose token is empty also counts as logged
		// out. The log line prints only whether a token is present, never its value.
		UserLoginInfo userInfo = getUserInfo(activity);

		if (userInfo != null) {
			Log.e("ER_LOG", "has login token : " + !TextUtils.isEmpty(userInfo.getLoginToken()) + ", deviceId : " + NetworkManager.getInstance().getDeviceId(activity));
		}
		return userInfo != null && !TextUtils.isEmpty(userInfo.getLoginToken());
	}

	/**
	 * 儲存使用者登入資料
	 *
	 */
	public void saveUserLoginInfo(Activity activity, LoginData ld, String password, int ScooterIdx) {
		// Starting from the stored record keeps fields this method never sets, such as
		// U_image_path from an earlier updateUserLoginInfo.
		UserLoginInfo userInfo = getUserInfo(activity);
		if (userInfo == null) {
			userInfo = new UserLoginInfo.Builder().build();
		}

		userInfo.setU_id(ld.getU_id());
		userInfo.setUserName(ld.getName());
		userInfo.setU_nickname(ld.getU_nickname());
		userInfo.setEmail(ld.getEmail());
		userInfo.setGender(ld.getGender());
		userInfo.setU_image(ld.getU_image());
		userInfo.setLoginToken(ld.getLoginToken());
		userInfo.setBirthday(ld.getBirthday());
		userInfo.setAccount(ld.getAccount());
		// A fresh random salt is used each time, so saving the same password twice gives two
		// different strings; check them with passwordMatches, not with equals.
		userInfo.setPassword(passwordHash(password));
		userInfo.setPhone(ld.getPhone());
		userInfo.setDevice_id(ld.getDevice_id());
		//user 沒有選擇的話會為-1 (null)
		if(ScooterIdx>=0) {
			userInfo.setIsSelectScooter(true);
			userInfo.setScootersData(ld.getScooters()[ScooterIdx]);
		}
		else {
			userInfo.setIsSelectScooter(false);
			// The placeholder has every listed field set to an empty string, so readers of
			// getScootersData get an object rather than null when no scooter is chosen.
			ScootersData nullScooterData = new ScootersData();
			nullScooterData.setS_id("");
			nullScooterData.setS_vin("");
			nullScooterData.setS_mac("");
			nullScooterData.setS_licence_plate("");
			nullScooterData.setSt_ver("");
			nullScooterData.setS_custom_name("");
			userInfo.setScootersData(nullScooterData);
		}

		PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userInfo);
	}

	/**
	 * Replaces nickname, image, image path, birthday and password; the other setters write each
	 * field's own value back, leaving it unchanged.
	 */
	public void updateUserLoginInfo(Activity activity, String nickname, String password, String birthday, String image, String image_path) {
		UserLoginInfo userInfo = getUserInfo(activity);
		if (userInfo == null) {
			userInfo = new UserLoginInfo.Builder().build();
		}

		userInfo.setU_id(userInfo.getU_id());
		userInfo.setUserName(userInfo.getUserName());
		userInfo.setU_nickname(nickname);
		userInfo.setEmail(userInfo.getEmail());
		userInfo.setGender(userInfo.getGender());
		userInfo.setU_image(image);
		userInfo.setU_image_path(image_path);
		userInfo.setLoginToken(userInfo.getLoginToken());
		userInfo.setBirthday(birthday);
		userInfo.setAccount(userInfo.getAccount());
		userInfo.setPassword(password);
		userInfo.setPhone(userInfo.getPhone());
		userInfo.setDevice_id(userInfo.getDevice_id());
		userInfo.setScootersData(userInfo.getScootersData());

		PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userInfo);
	}

	//	id 車號ID ,	vin 機身號碼	,mac MAC ID	,licence_plat 車牌號碼
	public void updateUserLoginInfoScooter(Activity activity, ScootersData scooterData) {
		// Only the scooter data is replaced; every other setter writes back the value it just
		// read.
		UserLoginInfo userInfo = getUserInfo(activity);
		if (userInfo == null) {
			userInfo = new UserLoginInfo.Builder().build();
		}

		userInfo.setU_id(userInfo.getU_id());
		userInfo.setUserName(userInfo.getUserName());
		userInfo.setU_nickname(userInfo.getU_nickname());
		userInfo.setEmail(userInfo.getEmail());
		userInfo.setGender(userInfo.getGender());
		userInfo.setU_image(userInfo.getU_image());
		userInfo.setU_image_path(userInfo.getU_image_path());
		userInfo.setLoginToken(userInfo.getLoginToken());
		userInfo.setBirthday(userInfo.getBirthday());
		userInfo.setAccount(userInfo.getAccount());
		userInfo.setPassword(userInfo.getPassword());
		userInfo.setPhone(userInfo.getPhone());
		userInfo.setDevice_id(userInfo.getDevice_id());
		userInfo.setScootersData(scooterData);

		PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userInfo);
	}

	/**
	 * With no stored record nothing is saved, so a token refresh can never create a session by
	 * itself.
	 */
	public void updateUserLoginToken(Activity activity, String token) {
		UserLoginInfo userInfo = getUserInfo(activity);

		if (userInfo == null) {
			return;
		}

		userInfo.setLoginToken(token);

		PreferencesTools.getInstance().saveProperty(activity, KEY_USER_LOGIN_INFO, userInfo);

	}


	/**
	 * 密碼只存雜湊: 隨機鹽與 PBKDF2, 存成 "鹽$雜湊" (Base64)
	 */
	public static String passwordHash(String password) {
		// 16 salt bytes from SecureRandom, which passwordHash(String, byte[]) turns into the part
		// before '$'.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return passwordHash(password, salt);
	}

	/**
	 * Takes the salt from the text before the first '$', hashes the candidate with that salt and
	 * compares the two full strings. Null, or text with no '$', gives false; text before '$' that
	 * is not valid Base64 makes Base64.decode throw IllegalArgumentException.
	 */
	public static boolean passwordMatches(String stored, String password) {
		if (stored == null || stored.indexOf('$') < 0) return false;
		byte[] salt = Base64.decode(stored.substring(0, stored.indexOf('$')), Base64.NO_WRAP);
		return MessageDigest.isEqual(stored.getBytes(), passwordHash(password, salt).getBytes());
	}

	private static String passwordHash(String password, byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 hash bytes.
			// Base64 without line breaks turns the 16 salt bytes into 24 characters and the hash
			// into 44, so the result is 24 + 1 + 44 = 69 characters. '$' is not a Base64
			// character, which lets passwordMatches split on it. A null password throws at
			// toCharArray.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + "$" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 登出
	 */
	public void userLoggedout(Activity activity) {
		// Besides the login record, the two notification history keys are cleared so the next user
		// does not see them.
		PreferencesTools.getInstance().removeProperty(activity, KEY_USER_LOGIN_INFO);
		PreferencesTools.getInstance().removeProperty(activity, "key_preferences_firebase_notification_history");
		PreferencesTools.getInstance().removeProperty(activity, "key_preferences_firebase_notification_history_unread");
	}

	/**
	 * 取得使用者資訊(可能為null)
	 */
	public UserLoginInfo getUserInfo(Activity activity) {
		return PreferencesTools.getInstance().getProperty(activity, KEY_USER_LOGIN_INFO, UserLoginInfo.class);
	}

	/**
	 * 取得使用者Token
	 */
	public String getUserLoginToken(Activity activity) {
		// Both cases return null, but only a missing record shows the not-logged-in dialog; a
		// record with an empty token returns null silently.
		UserLoginInfo userInfo = getUserInfo(activity);

		if (userInfo == null) {
			// 未登入
			DialogTools.getInstance().showErrorMessage(activity, R.string.dialog_title_text_note, R.string.dialog_message_no_login);
			return null;
		}
		String loginToken = userInfo.getLoginToken();

		if (TextUtils.isEmpty(loginToken)) {
			return null;
		}

		return loginToken;
	}


	/**
	 * Firebase Token
	 */
	public void addFirebaseToken(final Activity activity, String fmcToken) {
		UserLoginInfo userInfo = getUserInfo(activity);
		// With no stored record an empty token is sent, and a successful reply then changes
		// nothing because updateUserLoginToken returns early.
		String loginToken = "";
		if (userInfo != null) loginToken = userInfo.getLoginToken();
		Log.e("ER_LOG", "loginToken222 present : " + !TextUtils.isEmpty(loginToken));
		ereadyApi.getInstance().checkLogin(activity, loginToken, fmcToken,
			new NetworkManager.NetworkManagerListener<CheckUserLoginData>() {
				@Override
				public void onSucceed(final CheckUserLoginData ld) {
					// The server's token replaces the stored one, so later calls use the refreshed
					// value.
					UserInfoManager.getInstance().updateUserLoginToken(activity, ld.getLoginToken());
				}

				@Override
				public void onFail(final String errorMsg, boolean isNetworkError) {
					// A network error says nothing of the session: only a refusal logs out.
					if (isNetworkError) return;
					//重新登入
					UserInfoManager.getInstance().userLoggedout(activity);
					// After the record is cleared the login screen is opened and this activity
					// finished, so Back cannot return to a screen that needs a session.
					Intent i = new Intent();
					i.setClass(activity, LoginActivity.class);
					activity.startActivity(i);
					activity.finish();
				}
			}
		);
	}

}
