/*
 * Persists the signed-in user's profile, login and verification data, cached server JSON and small
 * per-user lists in Android SharedPreferences, with each group in its own preferences file.
 * setUserInfo writes all profile fields under fixed keys and getUserInfo reads them back under the
 * same keys, while the modfiy methods and single-key getters overwrite or read one key in between.
 * Id lists are stored as one comma-joined string per key through listToString and stringToList.
 * The tag, search-key, mail and message-count lists are read, changed in memory and written back
 * whole as Gson JSON. clearUserInfo empties the profile and several list files but writes the
 * three notice settings back.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.bean.CardShareDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.InviteDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.MailDTO;
import com.tellefen.xu.jumai.bean.MessageCountDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessBannerDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.google.gson.Gson;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存工具类
 */
public class SaveTools {
	
	/**
	 * Copies the profile into the user-info file through one editor and a single commit at the
	 * end. Each field is stored as given when TextTools.isNull accepts it; otherwise a fallback is
	 * stored: empty string for text, 0 for the int fields and "0%" for degree. Address, industry
	 * and invite are stored as Gson JSON and the two tag lists as comma-joined strings, which is
	 * the form getUserInfo parses back. Keys here must stay in step with getUserInfo and with the
	 * keys callers pass to modfiyUserInfo and getUserInfoKey.
	 */
	public static void setUserInfo(Context context, UserInfoDTO userInfoDTO) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		
		if (TextTools.isNull(userInfoDTO.getUid())) {
			et.putString("uid", userInfoDTO.getUid());
		} else {
			et.putString("uid", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getNickname())) {
			et.putString("nickname", userInfoDTO.getNickname());
		} else {
			et.putString("nickname", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getName())) {
			et.putString("name", userInfoDTO.getName());
		} else {
			et.putString("name", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getUsertel())) {
			et.putString("usertel", userInfoDTO.getUsertel());
		} else {
			et.putString("usertel", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getPwd())) {
			et.putString("pwd", userInfoDTO.getPwd());
		} else {
			et.putString("pwd", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getHeadpic())) {
			et.putString("headpic", userInfoDTO.getHeadpic());
		} else {
			et.putString("headpic", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getEmail())) {
			et.putString("email", userInfoDTO.getEmail());
		} else {
			et.putString("email", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getCompany())) {
			et.putString("company", userInfoDTO.getCompany());
		} else {
			et.putString("company", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getWork())) {
			et.putString("work", userInfoDTO.getWork());
		} else {
			et.putString("work", "");
		}
		
		LogUtils.i(new Gson().toJson(userInfoDTO.getAddress()));
		
		// The address object is kept as JSON text; getUserInfo and getAddressDTO turn it back into
		// AddressDTO_2 through JsonUtils.
		if (TextTools.isNull(userInfoDTO.getAddress())) {
			et.putString("address", new Gson().toJson(userInfoDTO.getAddress()));
		} else {
			et.putString("address", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getAddress2())) {
			et.putString("address2", userInfoDTO.getAddress2());
		} else {
			et.putString("address2", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getIndustry())) {
			et.putString("industry", new Gson().toJson(userInfoDTO.getIndustry()));
		} else {
			et.putString("industry", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getBusiness())) {
			et.putString("business", userInfoDTO.getBusiness());
		} else {
			et.putString("business", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getSchool())) {
			et.putString("school", userInfoDTO.getSchool());
		} else {
			et.putString("school", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getProfessional())) {
			et.putString("professional", userInfoDTO.getProfessional());
		} else {
			et.putString("professional", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getEducation())) {
			et.putString("education", userInfoDTO.getEducation());
		} else {
			et.putString("education", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getLatitude())) {
			et.putString("latitude", userInfoDTO.getLatitude());
		} else {
			et.putString("latitude", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getLongitude())) {
			et.putString("longitude", userInfoDTO.getLongitude());
		} else {
			et.putString("longitude", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getLogintime())) {
			et.putString("logintime", userInfoDTO.getLogintime());
		} else {
			et.putString("logintime", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getLoginnum())) {
			et.putString("loginnum", userInfoDTO.getLoginnum());
		} else {
			et.putString("loginnum", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getStatus())) {
			et.putString("status", userInfoDTO.getStatus());
		} else {
			et.putString("status", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getCtime())) {
			et.putString("ctime", userInfoDTO.getCtime());
		} else {
			et.putString("ctime", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getLevel())) {
			et.putString("level", userInfoDTO.getLevel());
		} else {
			et.putString("level", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getQq())) {
			et.putString("qq", userInfoDTO.getQq());
		} else {
			et.putString("qq", "");
		}
		
		if (TextTools.isNull(userInfoDTO.getAutologin())) {
			et.putString("autologin", userInfoDTO.getAutologin());
		} else {
			et.putString("autologin", "");
		}
		if (TextTools.isNull(userInfoDTO.getMnotice())) {
			et.putString("mnotice", userInfoDTO.getMnotice());
		} else {
			et.putString("mnotice", "");
		}
		if (TextTools.isNull(userInfoDTO.getSnotice())) {
			et.putString("snotice", userInfoDTO.getSnotice());
		} else {
			et.putString("snotice", "");
		}
		if (TextTools.isNull(userInfoDTO.getVnotice())) {
			et.putString("vnotice", userInfoDTO.getVnotice());
		} else {
			et.putString("vnotice", "");
		}
		// Grade is written with putInt, so it must always be read with getInt; getString on this
		// key, as getUserInfoKey does, throws ClassCastException.
		if (TextTools.isNull(userInfoDTO.getGrade())) {
			et.putInt("grade", userInfoDTO.getGrade());
		} else {
			et.putInt("grade", 0);
		}
		if (TextTools.isNull(userInfoDTO.getInvite())) {
			et.putString("invite", new Gson().toJson(userInfoDTO.getInvite()));
		} else {
			et.putString("invite", "");
		}
		if (TextTools.isNull(userInfoDTO.getGender())) {
			et.putString("gender", userInfoDTO.getGender());
		} else {
			et.putString("gender", "");
		}
		if (TextTools.isNull(userInfoDTO.getInvite1())) {
			et.putString("invite1", userInfoDTO.getInvite1());
		} else {
			et.putString("invite1", "");
		}
		if (TextTools.isNull(userInfoDTO.getIs_showname())) {
			et.putString("is_showname", userInfoDTO.getIs_showname());
		} else {
			et.putString("is_showname", "");
		}
		if (TextTools.isNull(userInfoDTO.getIs_allow_company())) {
			et.putString("is_allow_company", userInfoDTO.getIs_allow_company());
		} else {
			et.putString("is_allow_company", "");
		}
		if (TextTools.isNull(userInfoDTO.getIs_allow_name())) {
			et.putString("is_allow_name", userInfoDTO.getIs_allow_name());
		} else {
			et.putString("is_allow_name", "");
		}
		if (TextTools.isNull(userInfoDTO.getIntact())) {
			et.putInt("intact", userInfoDTO.getIntact());
		} else {
			et.putInt("intact", 0);
		}
		if (TextTools.isNull(userInfoDTO.getCardtpl())) {
			et.putString("cardtpl", userInfoDTO.getCardtpl());
		} else {
			et.putString("cardtpl", "");
		}
		if (TextTools.isNull(userInfoDTO.getCardtpl_path())) {
			et.putString("cardtpl_path", userInfoDTO.getCardtpl_path());
		} else {
			et.putString("cardtpl_path", "");
		}
		// Tags are joined with commas, so a tag that itself holds a comma comes back from
		// stringToList as two or more separate tags.
		if (TextTools.isNull(userInfoDTO.getTags_person())) {
			et.putString("tags_person", listToString(userInfoDTO.getTags_person()));
		} else {
			et.putString("tags_person", "");
		}
		if (TextTools.isNull(userInfoDTO.getTags_req())) {
			et.putString("tags_req", listToString(userInfoDTO.getTags_req()));
		} else {
			et.putString("tags_req", "");
		}
		// Degree falls back to "0%" rather than empty, the same default getUserInfo uses when
		// reading it.
		if (TextTools.isNull(userInfoDTO.getDegree())) {
			et.putString("degree", userInfoDTO.getDegree());
		} else {
			et.putString("degree", "0%");
		}
		if (TextTools.isNull(userInfoDTO.getCompanyinfo())) {
			et.putInt("companyinfo", userInfoDTO.getCompanyinfo());
		} else {
			et.putInt("companyinfo", 0);
		}
		if (TextTools.isNull(userInfoDTO.getProduct())) {
			et.putInt("product", userInfoDTO.getProduct());
		} else {
			et.putInt("product", 0);
		}
		if (TextTools.isNull(userInfoDTO.getVictory())) {
			et.putInt("victory", userInfoDTO.getVictory());
		} else {
			et.putInt("victory", 0);
		}
		// commit writes the file synchronously on the calling thread before returning.
		et.commit();
	}
	
	/**
	 * Rebuilds a UserInfoDTO from the keys setUserInfo wrote, so a missing key yields "" or 0
	 * instead of a null field. Address, industry and invite JSON are parsed only when
	 * TextTools.isNull accepts the stored text. Otherwise a placeholder object is filled in, so
	 * callers can read the nested fields without a null check unless JsonUtils itself returns
	 * null.
	 */
	public static UserInfoDTO getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		UserInfoDTO userInfoDTO = new UserInfoDTO();
		userInfoDTO.setUid(sp.getString("uid", ""));
		userInfoDTO.setNickname(sp.getString("nickname", ""));
		userInfoDTO.setName(sp.getString("name", ""));
		userInfoDTO.setUsertel(sp.getString("usertel", ""));
		userInfoDTO.setPwd(sp.getString("pwd", ""));
		userInfoDTO.setHeadpic(sp.getString("headpic", ""));
		userInfoDTO.setEmail(sp.getString("email", ""));
		userInfoDTO.setCompany(sp.getString("company", ""));
		userInfoDTO.setWork(sp.getString("work", ""));
		String address = sp.getString("address", "");
		if (TextTools.isNull(address)) {
			AddressDTO_2 addressDTO = JsonUtils.getAddressDTO_2(address);
			userInfoDTO.setAddress(addressDTO);
		} else {
			// Placeholder address with empty id and name, used when the stored text fails the test
			// above.
			AddressDTO_2 addressDTO = new AddressDTO_2();

			addressDTO.setId("");
			addressDTO.setName("");
			userInfoDTO.setAddress(addressDTO);
		}
		LogUtils.i(new Gson().toJson(userInfoDTO.getAddress()));
		
		userInfoDTO.setAddress2(sp.getString("address2", ""));
		String industry = sp.getString("industry", "");
		if (TextTools.isNull(industry)) {
			IndustryDTO industryDTO = JsonUtils.getIndustryDTO(industry);
			userInfoDTO.setIndustry(industryDTO);
		} else {
			IndustryDTO industryDTO = new IndustryDTO();
			industryDTO.setId("");
			industryDTO.setName("");
			userInfoDTO.setIndustry(industryDTO);
		}
		
		userInfoDTO.setBusiness(sp.getString("business", ""));
		userInfoDTO.setSchool(sp.getString("school", ""));
		userInfoDTO.setProfessional(sp.getString("professional", ""));
		userInfoDTO.setEducation(sp.getString("education", ""));
		userInfoDTO.setLatitude(sp.getString("latitude", ""));
		userInfoDTO.setLongitude(sp.getString("longitude", ""));
		userInfoDTO.setLogintime(sp.getString("logintime", ""));
		userInfoDTO.setLoginnum(sp.getString("loginnum", ""));
		userInfoDTO.setStatus(sp.getString("status", ""));
		userInfoDTO.setCtime(sp.getString("ctime", ""));
		userInfoDTO.setQq(sp.getString("qq", ""));
		userInfoDTO.setAutologin(sp.getString("autologin", ""));
		userInfoDTO.setMnotice(sp.getString("mnotice", ""));
		userInfoDTO.setSnotice(sp.getString("snotice", ""));
		userInfoDTO.setVnotice(sp.getString("vnotice", ""));
		userInfoDTO.setGrade(sp.getInt("grade", 0));
		userInfoDTO.setGender(sp.getString("gender", ""));
		// Unlike the other string fields, invite1 falls back to a fixed image address rather than
		// "" when the key has never been written.
		userInfoDTO.setInvite1(sp.getString("invite1", "http://app.demo-host.example/Uploads/20151027/14459384900.png"));
		userInfoDTO.setIs_showname(sp.getString("is_showname", ""));
		userInfoDTO.setIs_allow_company(sp.getString("is_allow_company", ""));
		userInfoDTO.setIs_allow_name(sp.getString("is_allow_name", ""));
		userInfoDTO.setIntact(sp.getInt("intact", 0));
		String invite = sp.getString("invite", "");
		if (TextTools.isNull(invite)) {
			InviteDTO inviteDTO = JsonUtils.getInviteDTO(invite);
			userInfoDTO.setInvite(inviteDTO);
		} else {
			// With no usable stored invite JSON, a fixed invite with link, title, description and
			// image is built so sharing still has content.
			InviteDTO inviteDTO = new InviteDTO();
			inviteDTO.setUrl("http://app.demo-host.example/api.php/User/invite/uid/8.html");
			inviteDTO.setTitle("邀请朋友");
			inviteDTO.setDesc("聚脉，打通你身边的人脉！");
			inviteDTO.setImage("http://app.demo-host.example/Uploads/20151020/14453356580.png");
			userInfoDTO.setInvite(inviteDTO);
		}
		
		userInfoDTO.setCardtpl(sp.getString("cardtpl", ""));
		userInfoDTO.setCardtpl_path(sp.getString("cardtpl_path", ""));
		userInfoDTO.setTags_person(stringToList(sp.getString("tags_person", "")));
		userInfoDTO.setTags_req(stringToList(sp.getString("tags_req", "")));
		
		// These reads are wrapped because getString and getInt throw ClassCastException when the
		// key holds the other type, as happens if modfiyUserInfo stored it with the wrong
		// overload; the default is used instead.
		try {
			userInfoDTO.setDegree(sp.getString("degree", "0%"));
		} catch (Exception e) {
			userInfoDTO.setDegree("0%");
		}
		
		try {
			userInfoDTO.setProduct(sp.getInt("product", 0));
		} catch (Exception e) {
			userInfoDTO.setProduct(0);
		}
		
		try {
			userInfoDTO.setCompanyinfo(sp.getInt("companyinfo", 0));
		} catch (Exception e) {
			userInfoDTO.setCompanyinfo(0);
		}
		
		try {
			userInfoDTO.setVictory(sp.getInt("victory", 0));
		} catch (Exception e) {
			userInfoDTO.setVictory(0);
		}
		
		userInfoDTO.setLevel(sp.getString("level", ""));
		
		return userInfoDTO;
	}
	
	/**
	 * Joins entries with commas and adds no trailing comma, for example ["12","34"] gives "12,34"
	 * and an empty list gives "". A null list throws at size().
	 */
	private static String listToString(List<String> list) {
		String string = "";
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				string = list.get(i);
			}else
			{
				string = string + "," + list.get(i);	
			}
		}
		return string;
	}
	
	/**
	 * Splits on commas and keeps each piece that TextTools.isNull accepts, returning a new mutable
	 * ArrayList that callers add to and remove from. For example, "12,34" gives ["12","34"].
	 * Because String.split drops trailing empty pieces, "12," also gives ["12"].
	 */
	private static List<String> stringToList(String string) {
		String[] strings = string.split(",");
		int size = strings.length;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			if (TextTools.isNull(strings[i])) {
				list.add(strings[i]);
			}
		}
		return list;
	}
	
	/**
	 * Reads any user-info key as a string with "" as default. This is only valid for keys written
	 * with putString; the int keys grade, intact, companyinfo, product and victory throw
	 * ClassCastException here.
	 */
	public static String getUserInfoKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value;
	}
	
	/**
	 * Reads a notice switch such as mnotice. When TextTools.isNull accepts the stored value, only
	 * "1" gives true; when it rejects the value, the method returns true.
	 */
	public static boolean getBooleanPush(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if (TextTools.isNull(value)) {
			if (value.equals("1")) {
				return true;
			}else
			{
				return false;
			}
		}else
		{
			return true;
		}
		
	}
	
	/**
	 * Parses the stored address JSON, or builds a placeholder with empty id and name when the text
	 * fails the test, then logs the result as JSON.
	 */
	public static AddressDTO_2 getAddressDTO(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		String address = sp.getString("address", "");
		AddressDTO_2 addressDTO;
		if (TextTools.isNull(address)) {
			addressDTO = JsonUtils.getAddressDTO_2(address);
		} else {
			addressDTO = new AddressDTO_2();
			addressDTO.setId("");
			addressDTO.setName("");
		}
		LogUtils.i(new Gson().toJson(addressDTO));
		
		return addressDTO;
	}
	
	/**
	 * Same lookup as getAddressDTO but for the industry key, and without logging.
	 */
	public static IndustryDTO getIndustryDTO(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		String industry = sp.getString("industry", "");
		IndustryDTO industryDTO;
		if (TextTools.isNull(industry)) {
			industryDTO = JsonUtils.getIndustryDTO(industry);
		} else {
			industryDTO = new IndustryDTO();
			industryDTO.setId("");
			industryDTO.setName("");
		}
		
		return industryDTO;
	}
	
	/**
	 * Overwrites only the industry JSON, in the same Gson form setUserInfo uses, so getUserInfo
	 * and getIndustryDTO can parse it.
	 */
	public static void modfiyIndustryDTO(Context context, IndustryDTO industryDTO) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("industry", new Gson().toJson(industryDTO));
		et.commit();
	}
	
	/**
	 * Returns 0 when grade has never been stored, matching the fallback setUserInfo writes.
	 */
	public static int getGrade(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		int grade = sp.getInt("grade", 0);
		return grade;
	}
	
	/**
	 * Writes a single string key and bypasses the fallbacks setUserInfo applies. Use it only for
	 * keys that readers fetch with getString; storing a string under an int key such as grade
	 * makes the next getInt on it throw.
	 */
	public static void modfiyUserInfo(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(key, value);
		et.commit();
	}
	
	/**
	 * Int overload, meant for the keys read with getInt: grade, intact, companyinfo, product and
	 * victory.
	 */
	public static void modfiyUserInfo(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt(key, value);
		et.commit();
	}
	
	/**
	 * Same write as modfiyUserInfo(context, "intact", value).
	 */
	public static void modfiyUserInfoIntact(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt("intact", value);
		et.commit();
	}
	
	/**
	 * Same write as modfiyUserInfo(context, "grade", value).
	 */
	public static void modfiyGrade(Context context, int value) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putInt("grade", value);
		et.commit();
	}
	
	/**
	 * Local logout: empties the user-info file, the read flag, the card share data and both
	 * id-list files. The login, tag, mail, banner and cache files are left untouched.
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JuMaiUserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		
		// Notification settings survive the logout
		String isPush = getUserInfoKey(context, "mnotice");
		String isSound = getUserInfoKey(context, "snotice");
		String isVibrator = getUserInfoKey(context, "vnotice");

		// The notice values were read above before this clear. Once the clear is committed,
		// getUserInfoKey would return "" for them. The same editor then writes them back, and the
		// second commit stores them.
		et.clear();
		et.commit();
		
		et.putString("mnotice", isPush);
		et.putString("snotice", isSound);
		et.putString("vnotice", isVibrator);
		
		et.commit();
		
		// The read flag is emptied, so getIsRead returns its default of false again for the next
		// user.
		sp = context.getSharedPreferences("IsRead", Context.MODE_PRIVATE);
		et = sp.edit();
		et.clear();
		et.commit();

		sp = context.getSharedPreferences("CardShare", Context.MODE_PRIVATE);
		et = sp.edit();
		et.clear();
		et.commit();

		sp = context.getSharedPreferences("MyCircle", Context.MODE_PRIVATE);
		et = sp.edit();
		et.clear();
		et.commit();

		sp = context.getSharedPreferences("MyPartyCircle", Context.MODE_PRIVATE);
		et = sp.edit();
		et.clear();
		et.commit();
	}
	
	/**
	 * Keeps a single phone number and its verification code. A new call replaces both, so only the
	 * latest number's code can be fetched.
	 */
	public static void setCode(Context context, String tel, String code) {
		SharedPreferences sp = context.getSharedPreferences("code", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("tel", tel);
		et.putString("code", code);
		et.commit();
	}
	
	/**
	 * Returns the stored code only when tel equals the stored number, otherwise "". A null tel
	 * gives "" because equals(null) is false.
	 */
	public static String getCode(Context context, String tel) {
		SharedPreferences sp = context.getSharedPreferences("code", Context.MODE_PRIVATE);
		String tel_sp = sp.getString("tel", "");
		if (tel_sp.equals(tel)) {
			String code = sp.getString("code", "");
			return code;
		}else
		{
			return "";
		}
	}
	
	/**
	 * Phone and password go to a separate file that clearUserInfo does not empty, so they remain
	 * after logout.
	 */
	public static void setLoginTelPwd(Context context, String tel, String pwd) {
		SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("tel", tel);
		et.putString("pwd", pwd);
		et.commit();
	}
	
	public static String getLoginTel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		String tel_sp = sp.getString("tel", "");
		return tel_sp;
	}
	
	public static String getLoginPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		String pwd = sp.getString("pwd", "");
		return pwd;
	}
	
	/**
	 * Returns false when the flag has never been set or after clearUserInfo has emptied the file.
	 */
	public static boolean getIsRead(Context context) {
		SharedPreferences sp = context.getSharedPreferences("IsRead", Context.MODE_PRIVATE);
		boolean isread = sp.getBoolean("isread", false);
		return isread;
	}
	
	public static void setIsRead(Context context, boolean isRead) {
		SharedPreferences sp = context.getSharedPreferences("IsRead", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putBoolean("isread", isRead);
		et.commit();
	}
	
	/**
	 * Stores the three share fields, each as given when TextTools.isNull accepts it and as ""
	 * otherwise. getCardShare reads them back with "" defaults.
	 */
	public static void setCardShare(Context context, CardShareDTO cardShareDTO) {
		SharedPreferences sp = context.getSharedPreferences("CardShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();

		if (TextTools.isNull(cardShareDTO.getTitle())) {
			et.putString("title", cardShareDTO.getTitle());
		} else {
			et.putString("title", "");
		}

		if (TextTools.isNull(cardShareDTO.getDesc())) {
			et.putString("desc", cardShareDTO.getDesc());
		} else {
			et.putString("desc", "");
		}

		if (TextTools.isNull(cardShareDTO.getShare_url())) {
			et.putString("share_url", cardShareDTO.getShare_url());
		} else {
			et.putString("share_url", "");
		}

		et.commit();
	}
	
	public static CardShareDTO getCardShare(Context context) {
		SharedPreferences sp = context.getSharedPreferences("CardShare", Context.MODE_PRIVATE);
		CardShareDTO cardShareDTO = new CardShareDTO();

		cardShareDTO.setTitle(sp.getString("title", ""));
		cardShareDTO.setDesc(sp.getString("desc", ""));
		cardShareDTO.setShare_url(sp.getString("share_url", ""));

		return cardShareDTO;
	}

	/**
	 * Keeps the raw response JSON; parsing happens only when the banner list is read.
	 */
	public static void setRecomBussinessBanner(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("RecomBussinessBanner", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("RecomBussinessBanner", json);
		et.commit();
	}
	
	/**
	 * Parses the stored JSON through JsonUtils and returns its result only when the code is 200
	 * and the list has at least one entry; every other path returns a new empty list. The cast
	 * requires JsonUtils to build an ArrayList at run time, or a ClassCastException is thrown.
	 */
	public static ArrayList<RecomBussinessBannerDTO> getRecomBussinessBanner(Context context) {

		SharedPreferences sp = context.getSharedPreferences("RecomBussinessBanner", Context.MODE_PRIVATE);
		String json = sp.getString("RecomBussinessBanner", "");

		if (json != null) {
			JsonOneListObjectDTO<RecomBussinessBannerDTO> jsonOneListObjectDTO = JsonUtils
					.getRecomBussinessBannerDTOs(json);

			if (jsonOneListObjectDTO != null) {
				if (jsonOneListObjectDTO.getCode() == 200) {
					// 有数据的处理
					if (jsonOneListObjectDTO.getResult() != null) {
						if (jsonOneListObjectDTO.getResult().size() > 0) {
							return (ArrayList<RecomBussinessBannerDTO>) jsonOneListObjectDTO
									.getResult();
						}
					}
				}
			}
		}
		return new ArrayList<RecomBussinessBannerDTO>();
	}
	
	/**
	 * Home banners use key Banner, while setBannerCircle stores circle banners in the same file
	 * under key CircleBanner.
	 */
	public static void setBanner(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("Banner", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		LogUtils.i("@@@@ ------   setBanner    json=" + json);
		et.putString("Banner", json);
		et.commit();
	}
	
	
	public static void setBannerCircle(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("Banner", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		LogUtils.i("@@@@ ------   setBanner    json=" + json);
		et.putString("CircleBanner", json);
		et.commit();
	}
	
	/**
	 * Splash entries share the banner JSON format and are parsed by the same JsonUtils method on
	 * read.
	 */
	public static void setSplash(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("Splash", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		LogUtils.i("@@@@ ------   setBanner    json=" + json);
		et.putString("Splash", json);
		et.commit();
	}
	
	/**
	 * Trims the stored JSON and returns its result list when the text, the parsed wrapper and its
	 * list all pass TextTools.isNull; otherwise it returns null. Callers must check for null,
	 * unlike getRecomBussinessBanner, which returns an empty list.
	 */
	public static List<BannerDTO> getSplash(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Splash", Context.MODE_PRIVATE);
		String json = sp.getString("Splash", "").trim();

		List<BannerDTO> bannerDTOs = new ArrayList<BannerDTO>();
		if (TextTools.isNull(json)) {
			JsonOneListObjectDTO<BannerDTO> jsonOneListObjectDTO = JsonUtils.getBannerDTOList(json);
			if (TextTools.isNull(jsonOneListObjectDTO)) {
				if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
					bannerDTOs = JsonUtils.getBannerDTOList(json).getResult();
					return bannerDTOs;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same parsing as getSplash for the Banner key; it returns null rather than an empty list when
	 * nothing usable is stored.
	 */
	public static List<BannerDTO> getBanner(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Banner", Context.MODE_PRIVATE);
		String json = sp.getString("Banner", "").trim();

		List<BannerDTO> bannerDTOs = new ArrayList<BannerDTO>();
		if (TextTools.isNull(json)) {
			JsonOneListObjectDTO<BannerDTO> jsonOneListObjectDTO = JsonUtils.getBannerDTOList(json);
			if (TextTools.isNull(jsonOneListObjectDTO)) {
				if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
					bannerDTOs = JsonUtils.getBannerDTOList(json).getResult();
					return bannerDTOs;
				}
			}
		}

		return null;
	}
	
	/**
	 * Same parsing for the CircleBanner key, which shares the Banner file.
	 */
	public static List<BannerDTO> getBannerCircle(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Banner", Context.MODE_PRIVATE);
		String json = sp.getString("CircleBanner", "").trim();

		List<BannerDTO> bannerDTOs = new ArrayList<BannerDTO>();
		if (TextTools.isNull(json)) {
			JsonOneListObjectDTO<BannerDTO> jsonOneListObjectDTO = JsonUtils.getBannerDTOList(json);
			if (TextTools.isNull(jsonOneListObjectDTO)) {
				if (TextTools.isNull(jsonOneListObjectDTO.getResult())) {
					bannerDTOs = JsonUtils.getBannerDTOList(json).getResult();
					return bannerDTOs;
				}
			}
		}

		return null;
	}
	
	/**
	 * Adds the id only when isHaveSave finds it absent, so each id appears at most once in the
	 * stored list.
	 */
	public static void setCircleMyJoinCircle(Context context, String partyId) {
		if (!isHaveSave(context, "MyCircle", "CircleMyPutCircle", partyId)) {
			setSharedPreference(context, "MyCircle", "CircleMyPutCircle", partyId);
		}
	}
	
	/**
	 * True when at least one id is stored under CircleMyPutCircle.
	 */
	public static boolean getCircleMyJoinCircle(Context context) {
		List<String> list = getSharedPreference(context, "MyCircle", "CircleMyPutCircle");
		if (list.size() > 0) {
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Only when isHaveSave finds the id does it locate the matching entry and remove it if
	 * TextTools.isNull accepts it, then write the remaining ids back comma-joined. Because adds
	 * skip duplicates, one removal takes the id out completely.
	 */
	public static void removeCircleMyPutCircle(Context context, String partyId) {
		if (isHaveSave(context, "MyCircle", "CircleMyPutCircle", partyId)) {
			List<String> list = getSharedPreference(context, "MyCircle", "CircleMyPutCircle");
			String string = null;
			
			for (String s : list) {
				if (partyId.equals(s)) {
					string = s;
				}
			}
			
			if (TextTools.isNull(string)) {
				list.remove(string);
			}
			
			SharedPreferences sp = context.getSharedPreferences("MyCircle", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("CircleMyPutCircle", listToString(list));
			et.commit();
		}
	}

	/**
	 * Unique add to the myPutCircle list, the same pattern as setCircleMyJoinCircle.
	 */
	public static void setMyPutPartyCircle(Context context, String partyId) {
		if (!isHaveSave(context, "MyPartyCircle", "myPutCircle", partyId)) {
			setSharedPreference(context, "MyPartyCircle", "myPutCircle", partyId);
		}
	}
	
	/**
	 * Logs each stored id, then returns true when there is at least one.
	 */
	public static boolean getMyPutPartyCircle(Context context) {
		List<String> list = getSharedPreference(context, "MyPartyCircle", "myPutCircle");
		
		for (String str : list) {
			LogUtils.i("@@@@   partyId=" + str);
		}
		
		if (list.size() > 0) {
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Unique add to the myJoinCircle list.
	 */
	public static void setMyJoinPartyCircle(Context context, String partyId) {
		if (!isHaveSave(context, "MyPartyCircle", "myJoinCircle", partyId)) {
			setSharedPreference(context, "MyPartyCircle", "myJoinCircle", partyId);
		}
	}
	
	/**
	 * True when myJoinCircle holds at least one id.
	 */
	public static boolean getMyJoinPartyCircle(Context context) {
		List<String> list = getSharedPreference(context, "MyPartyCircle", "myJoinCircle");
		if (list.size() > 0) {
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Same removal as removeCircleMyPutCircle, applied to the myPutCircle key.
	 */
	public static void removeMyPutPartyCircle(Context context, String partyId) {
		if (isHaveSave(context, "MyPartyCircle", "myPutCircle", partyId)) {
			List<String> list = getSharedPreference(context, "MyPartyCircle", "myPutCircle");
			String string = null;
			
			for (String s : list) {
				if (partyId.equals(s)) {
					string = s;
				}
			}
			
			if (TextTools.isNull(string)) {
				list.remove(string);
			}
			
			SharedPreferences sp = context.getSharedPreferences("MyPartyCircle", Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			et.putString("myPutCircle", listToString(list));
			et.commit();
		}
	}
	
	/**
	 * Clears the whole join list at once rather than removing a single id.
	 */
	public static void removeMyJoinPartyCircle(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MyPartyCircle", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("myJoinCircle", "");
		et.commit();
	}
	
	/**
	 * Linear scan of the comma-split list. A null partyId never matches, because str.equals(null)
	 * is false.
	 */
	private static boolean isHaveSave(Context context, String file, String key, String partyId) {
		List<String> list = getSharedPreference(context, file, key);
		for (String str : list) {
			if (str.equals(partyId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the comma-joined string, defaulting to "", and returns a fresh mutable list from
	 * stringToList.
	 */
	private static List<String> getSharedPreference(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		String json = sp.getString(key, "");
		List<String> list = stringToList(json);
		return list;
	}
	
	/**
	 * Read, append and write back without a duplicate check, so callers guard with isHaveSave
	 * first to keep ids unique.
	 */
	private static void setSharedPreference(Context context, String file, String key, String partyId) {
		List<String> list = getSharedPreference(context, file, key);
		list.add(partyId);
		
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString(key, listToString(list));
		et.commit();
	}

	/**
	 * Java-serializes the whole list and Base64-encodes it with DEFAULT flags, which insert line
	 * breaks into the text. String2List reverses this. The list object must be serializable, or
	 * writeObject throws NotSerializableException.
	 */
	public static String list2String(List<String> list) throws IOException{
		String WeatherListString;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		objectOutputStream.writeObject(list);

		WeatherListString = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		objectOutputStream.close();

		return WeatherListString;
	}

	/**
	 * Reverses list2String. Malformed Base64 makes Base64.decode throw IllegalArgumentException, a
	 * broken stream throws IOException, and an unknown class throws ClassNotFoundException. The
	 * cast is unchecked, so wrong element types only fail when an element is used.
	 */
	public static List<String> String2List(String listString)
			throws StreamCorruptedException, IOException,
			ClassNotFoundException {

		byte[] mobileBytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				mobileBytes);
		ObjectInputStream objectInputStream = new ObjectInputStream(
				byteArrayInputStream);
		List<String> list = (List<String>) objectInputStream.readObject();
		objectInputStream.close();
		
		return list;
	}
	
	/**
	 * Returns whatever JsonUtils parses from the stored text, which may be null, or a new empty
	 * list when the text fails the test. setMyTagDTOs handles both cases.
	 */
	public static List<TagDTO> getMyTagDTOs(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Tags", Context.MODE_PRIVATE);
		String json = sp.getString("Tags", "").trim();

		LogUtils.i(" getMyTagDTOs    json=" + json);
		List<TagDTO> tagDTOs = new ArrayList<TagDTO>();
		if (TextTools.isNull(json)) {
			tagDTOs = JsonUtils.getMyTagDTOs(json);
			return tagDTOs;
		}

		return tagDTOs;
	}
	
	/**
	 * Keeps a most-recent-first list of tags matched by Tname. A tag already present leaves the
	 * list unchanged, for example adding B to [A,B,C] keeps [A,B,C]. The whole list is then
	 * rewritten as JSON.
	 */
	public static void setMyTagDTOs(Context context, TagDTO tagDTO) {
		SharedPreferences sp = context.getSharedPreferences("Tags", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		List<TagDTO> tagDTOs = getMyTagDTOs(context);
		boolean isHave = false;
		if (tagDTOs != null) {
			for (TagDTO tagDTO_01 : tagDTOs) {
				if (tagDTO_01.getTname().equals(tagDTO.getTname())) {
					isHave = true;
					break;
				}
			}
			// New tag goes to the front; at most three are kept
			if (!isHave) {
				// With three stored tags, the last one drops off: [A,B,C] plus D gives [D,A,B].
				if (tagDTOs.size() >= 3) {
					tagDTOs.set(2, tagDTOs.get(1));
					tagDTOs.set(1, tagDTOs.get(0));
					tagDTOs.set(0, tagDTO);
				}else
				{
					switch (tagDTOs.size()) {
					case 0:
						tagDTOs.add(tagDTO);
						break;
					// The list grows first and then shifts: [A] becomes [A,D], then [A,A], then
					// [D,A].
					case 1:
						tagDTOs.add(tagDTO);
						tagDTOs.set(1, tagDTOs.get(0));
						tagDTOs.set(0, tagDTO);
						break;
					// [A,B] becomes [A,B,D], then [A,B,B], then [A,A,B], then [D,A,B].
					case 2:
						tagDTOs.add(tagDTO);
						tagDTOs.set(2, tagDTOs.get(1));
						tagDTOs.set(1, tagDTOs.get(0));
						tagDTOs.set(0, tagDTO);
						break;
					case 3:
						tagDTOs.set(2, tagDTOs.get(1));
						tagDTOs.set(1, tagDTOs.get(0));
						tagDTOs.set(0, tagDTO);
						break;
					default:
						break;
					}
				}
			}
		} else {
			// getMyTagDTOs returned null, so the new tag starts a fresh list.
			tagDTOs = new ArrayList<TagDTO>();
			tagDTOs.add(tagDTO);
		}
		
		et.putString("Tags", new Gson().toJson(tagDTOs));
		et.commit();
		LogUtils.i(" setMyTagDTOs    json=" + new Gson().toJson(tagDTOs));
	}
	
	/**
	 * Stores the raw friend JSON; getFriendList parses it into EaseUser objects on read.
	 */
	public static void saveFriendList(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("FriendList", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("FriendList", json);
		et.commit();
	}
	
	/**
	 * Returns the parsed friends, or a new empty list when JsonUtils returns null, so callers
	 * never receive null.
	 */
	public static List<EaseUser> getFriendList(Context context) {
		SharedPreferences sp = context.getSharedPreferences("FriendList", Context.MODE_PRIVATE);
		String json = sp.getString("FriendList", "").trim();
		
		List<EaseUser> easeUser = JsonUtils.getEaseUser(json);
		if (easeUser != null) {
			return easeUser;
		}else
		{
			return new ArrayList<EaseUser>();
		}
		
	}
	
	/**
	 * Appends without a duplicate check and rewrites the full list as JSON on each call, so a mail
	 * added twice is stored twice.
	 */
	public static void setMail(Context context, MailDTO mailDTO) {
		SharedPreferences sp = context.getSharedPreferences("MailList", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		List<MailDTO> mailDTOs = getMail(context);
		mailDTOs.add(mailDTO);
		et.putString("MailList", new Gson().toJson(mailDTOs));
		et.commit();
	}
	
	/**
	 * Returns the parsed mail list, or a new empty list when parsing gives null. setMail depends
	 * on this to append safely.
	 */
	public static List<MailDTO> getMail(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MailList", Context.MODE_PRIVATE);
		String json = sp.getString("MailList", "").trim();
		
		List<MailDTO> mailDTO = JsonUtils.getMailDTO(json);
		if (mailDTO != null) {
			LogUtils.i("@@@@  getMail  " + mailDTO.size());
			return mailDTO;
		}else
		{
			return new ArrayList<MailDTO>();
		}
	}
	
	/**
	 * Empties the mail file, so the next getMail starts from an empty list.
	 */
	public static void clearMail(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MailList", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.clear();
		et.commit();
	}
	
	/**
	 * Keeps one unread count per hxId. An existing entry is incremented; a new one is appended
	 * with count 1. For example, [{a,2}] plus "a" gives [{a,3}], and then "b" gives [{a,3},{b,1}].
	 * If an hxId appears twice, the later entry is the one incremented.
	 */
	public static void setMessageCount(Context context, String hxId) {
		SharedPreferences sp = context.getSharedPreferences("MessageCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		List<MessageCountDTO> messageCountDTOs = getMessageCount(context);
		boolean isNew = true;
		int position = 0;
		if (messageCountDTOs != null) {
			int size = messageCountDTOs.size();
			for (int i = 0; i < size; i++) {
				if (messageCountDTOs.get(i).getHxId().equals(hxId)) {
					position = i;
					isNew = false;
				}
			}

			if (isNew) {
				MessageCountDTO messageCountDTO = new MessageCountDTO();
				messageCountDTO.setHxId(hxId);
				messageCountDTO.setCount(1);
				messageCountDTOs.add(messageCountDTO);
			} else {
				messageCountDTOs.get(position).setCount(messageCountDTOs.get(position).getCount() + 1);
			}
		}
		
		et.putString("MessageCount", new Gson().toJson(messageCountDTOs));
		et.commit();
	}
	
	public static List<MessageCountDTO> getMessageCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences("MessageCount", Context.MODE_PRIVATE);
		String json = sp.getString("MessageCount", "").trim();
		
		List<MessageCountDTO> messageCountDTO = JsonUtils.getMessageCountDTO(json);
		if (messageCountDTO != null) {
			LogUtils.i("@@@@  getMail  " + messageCountDTO.size());
			return messageCountDTO;
		}else
		{
			return new ArrayList<MessageCountDTO>();
		}
	}
	
	/**
	 * Stores the time next to the data, so getRecomIndustry can judge the cache's age.
	 */
	public static void setRecomIndustry(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("RecomIndustry", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putLong("RecomIndustryTime", DateUtils.getNowDate());
		et.putString("RecomIndustryData", json);
		et.commit();
	}
	
	public static List<IndustryDTO> getRecomIndustry(Context context) {
		SharedPreferences sp = context.getSharedPreferences("RecomIndustry", Context.MODE_PRIVATE);
		// The limit 1*60*60*1000*2 is 7,200,000. A time that was never written defaults to 0, so
		// the age equals the full getNowDate value and the cache is treated as expired.
		Long time_old = sp.getLong("RecomIndustryTime", 0);
		Long time_now = DateUtils.getNowDate();
	
		List<IndustryDTO> industryDTOs = null;
		
		// Cached data expires after two hours
		if (time_now - time_old > 1 * 60 * 60 * 1000 * 2) {
			return null;
		}else
		{
			String json = sp.getString("RecomIndustryData", "");
			JsonOneListObjectDTO<IndustryDTO> jsonOneListObjectDTO = JsonUtils.getIndustryDTOs(json);
			if (jsonOneListObjectDTO != null) {
				if (jsonOneListObjectDTO.getCode() == 200) {
					//有数据的处理
					if (jsonOneListObjectDTO.getResult() != null) {
						// Returns null when the cache is too old, when parsing fails or when the
						// code is not 200; otherwise it returns the server list with one extra
						// entry.
						industryDTOs = jsonOneListObjectDTO.getResult();
						IndustryDTO industryDTO = new IndustryDTO();
						industryDTO.setName("全部");
						industryDTO.setId("-1");
						industryDTO.setThumb_icon("-1");
						// The extra entry, named 全部 with id and thumb_icon "-1", is appended after
						// the server entries so it comes last in the list.
						industryDTOs.add(industryDTO);
					}
				}
			}
		}
		
		return industryDTOs;
	}
	
	/**
	 * Same timestamped storage as setRecomIndustry, kept in the PartyRecom file.
	 */
	public static void setPartyRecom(Context context, String json) {
		SharedPreferences sp = context.getSharedPreferences("PartyRecom", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putLong("PartyRecomTime", DateUtils.getNowDate());
		et.putString("PartyRecomData", json);
		et.commit();
	}
	
	/**
	 * Uses the same age check as getRecomIndustry. It returns null when the cache is stale,
	 * unparsable or has a code other than 200, and otherwise returns the parsed party list with
	 * nothing added.
	 */
	public static List<PartyDTO> getPartyRecom(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PartyRecom", Context.MODE_PRIVATE);
		Long time_old = sp.getLong("PartyRecomTime", 0);
		Long time_now = DateUtils.getNowDate();
	
		List<PartyDTO> partyDTO = null;
		
		// Cached data expires after two hours
		if (time_now - time_old > 1 * 60 * 60 * 1000 * 2) {
			return null;
		}else
		{
			String json = sp.getString("PartyRecomData", "");
			JsonOneListObjectDTO<PartyDTO> jsonOneListObjectDTO = JsonUtils.getPartyList(json);
			if (jsonOneListObjectDTO != null) {
				if (jsonOneListObjectDTO.getCode() == 200) {
					//有数据的处理
					if (jsonOneListObjectDTO.getResult() != null) {
						partyDTO = jsonOneListObjectDTO.getResult();
					}
				}
			}
		}
		
		return partyDTO;
	}
	
	/**
	 * Keeps up to three recent search keys, oldest first. Repeating a key moves it to the end, and
	 * a new key first drops index 0 when three are already held. For example, [a,b,c] plus d gives
	 * [b,c,d], and [a,b,c] plus a gives [b,c,a].
	 */
	public static void setRecomBussinessSeacherKey(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("RecomBussinessSeacherKey", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		List<String> list = getRecomBussinessSeacherKey(context);
		boolean isHave = false;
		if (list != null) {
			for (String str : list) {
				if (str.equals(key)) {
					isHave = true;
					list.remove(str);
					list.add(key);
					// The break ends the loop right after the list is changed, so iteration never
					// continues over the modified list.
					break;
				}
			}
			if (!isHave) {
				if (list.size() >= 3) {
					list.remove(0);
					list.add(key);
				}else
				{
					list.add(key);
				}
			}
		} else {
			list = new ArrayList<String>();
			list.add(key);
		}
		
		et.putString("RecomBussinessSeacherKey", new Gson().toJson(list));
		et.commit();
	}
	
	/**
	 * Returns the parsed key list when the stored text passes TextTools.isNull, or a new empty
	 * list otherwise. The cast requires JsonUtils to return an ArrayList.
	 */
	public static ArrayList<String> getRecomBussinessSeacherKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences("RecomBussinessSeacherKey", Context.MODE_PRIVATE);
		String json = sp.getString("RecomBussinessSeacherKey", "").trim();
		
		List<String> list;
		if (TextTools.isNull(json)) {
			list = new ArrayList<String>();
			list = JsonUtils.getRecomBussinessKey(json);
			return (ArrayList<String>) list;
		} else {
			return new ArrayList<String>();
		}
	}
	
}
