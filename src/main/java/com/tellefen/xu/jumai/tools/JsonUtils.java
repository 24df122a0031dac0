/*
 * Turns JSON text into typed bean objects with Gson, with one static method for each payload
 * shape. Each method builds its own Gson and captures the full generic target type through an
 * anonymous TypeToken subclass. It then parses the string in a single call. No state is shared
 * between calls, so the methods can be used in any order. Failures never propagate: any exception
 * during parsing leaves the result at null, so every caller must null-check the return value
 * before reading it.
 */
package com.tellefen.xu.jumai.tools;

import com.tellefen.xu.jumai.bean.ALiPayDTO;
import com.tellefen.xu.jumai.bean.AddFriendDTO;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.BGUserDTO;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.bean.BusinessDTO;
import com.tellefen.xu.jumai.bean.CardShareDTO;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.CooperationAddressDTO;
import com.tellefen.xu.jumai.bean.EditIndustry;
import com.tellefen.xu.jumai.bean.FriendDTO;
import com.tellefen.xu.jumai.bean.HomeSecondDTO;
import com.tellefen.xu.jumai.bean.HomeUserDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.IndustryOneDTO;
import com.tellefen.xu.jumai.bean.InviteDTO;
import com.tellefen.xu.jumai.bean.IsMessageDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.MailDTO;
import com.tellefen.xu.jumai.bean.MessageCountDTO;
import com.tellefen.xu.jumai.bean.MessageDTO;
import com.tellefen.xu.jumai.bean.NoticeDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.ProductDTO;
import com.tellefen.xu.jumai.bean.PushDTO;
import com.tellefen.xu.jumai.bean.QRCodeDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessBannerDTO;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.bean.SignDTO;
import com.tellefen.xu.jumai.bean.TagDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.bean.WXPayDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.EaseUserOne;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only static methods, so it is used without an instance. The methods differ
 * only in the target type handed to the TypeToken and in whether that type is a wrapper, a bare
 * bean or a bare list.
 */
public class JsonUtils {

    /**
     * 登录获取用户数据
     */
    public static JsonOneObjectDTO<UserInfoDTO> getUserInfo(String str) {
        // Starts as null so that a failure swallowed by the empty catch reaches the caller as a
        // null result rather than a half-built object.
        JsonOneObjectDTO<UserInfoDTO> dto = null;
        try {
            // A new Gson with default settings: JSON fields with no matching Java field are
            // skipped, and Java fields absent from the JSON keep their default values.
            Gson gson = new Gson();
            // The anonymous subclass keeps the type argument UserInfoDTO, which erasure would
            // otherwise drop. Passing JsonOneObjectDTO.class alone would leave the generic payload
            // as Gson's map objects instead of UserInfoDTO.
            Type type = new TypeToken<JsonOneObjectDTO<UserInfoDTO>>() {
            }.getType();
            // Gson returns null for a null input string. Malformed JSON, or a JSON shape that
            // cannot fit the target type, throws JsonSyntaxException, which the catch turns into a
            // null result.
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        // The caller cannot tell a null input apart from a parse failure; both arrive here as
        // null.
        return dto;
    }

    /**
     * 获取用户认证职位信息
     */
    public static JsonOneObjectDTO<EditIndustry> getIndustry(String str) {
        JsonOneObjectDTO<EditIndustry> dto = null;
        try {
            Gson gson = new Gson();
            // Same single-object wrapper as getUserInfo with a different payload type. JSON whose
            // field names do not match EditIndustry still parses, with those fields left unset
            // rather than failing.
            Type type = new TypeToken<JsonOneObjectDTO<EditIndustry>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取位置具体位置
     */
    public static AddressDTO_2 getAddressDTO_2(String str) {
        AddressDTO_2 dto = null;
        try {
            Gson gson = new Gson();
            // No wrapper here: the JSON must be the AddressDTO_2 object itself at the top level.
            // With a non-generic class this TypeToken behaves exactly like passing
            // AddressDTO_2.class.
            Type type = new TypeToken<AddressDTO_2>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取行业数据
     */
    public static IndustryDTO getIndustryDTO(String str) {
        IndustryDTO dto = null;
        try {
            Gson gson = new Gson();
            // Parses IndustryDTO unwrapped, while getIndustryDTOs below parses the same bean
            // inside the list wrapper. The two methods therefore expect different top-level JSON.
            Type type = new TypeToken<IndustryDTO>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取用户邀请码等信息
     */
    public static InviteDTO getInviteDTO(String str) {
        InviteDTO dto = null;
        try {
            Gson gson = new Gson();
            // Also unwrapped. A top-level JSON array given here cannot map onto the bean, so the
            // method returns null.
            Type type = new TypeToken<InviteDTO>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取首页弹窗数据
     */
    public static JsonOneObjectDTO<AlertDTO> getAlertDTO(String str) {
        JsonOneObjectDTO<AlertDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Wrapped single-object shape. If the wrapper parses but the payload field is absent
            // in the JSON, the wrapper comes back non-null with that field left at its default.
            Type type = new TypeToken<JsonOneObjectDTO<AlertDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取用户合作地址
     */
    public static JsonOneObjectDTO<AddressBussDTO> getAddressBussDTO(String str) {
        JsonOneObjectDTO<AddressBussDTO> dto = null;
        try {
            Gson gson = new Gson();
            // The payload type AddressBussDTO is resolved through the captured type argument;
            // without it the nested object would not become an AddressBussDTO.
            Type type = new TypeToken<JsonOneObjectDTO<AddressBussDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取用户列表
     */
    public static JsonOneListObjectDTO<HomeUserDTO> getUserInfoList(String str) {
        // First use of the list wrapper JsonOneListObjectDTO. The captured element type makes each
        // entry a HomeUserDTO instead of a map, as long as the wrapper declares its list through
        // the type parameter.
        JsonOneListObjectDTO<HomeUserDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneListObjectDTO<HomeUserDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取社交圈数据
     */
    public static JsonOneListObjectDTO<CircleDTO> getCircleList(String str) {
        JsonOneListObjectDTO<CircleDTO> dto = null;
        try {
            Gson gson = new Gson();
            // getCircleDTO further down parses CircleDTO inside the single-object wrapper instead.
            // A response must be sent to whichever method matches its shape.
            Type type = new TypeToken<JsonOneListObjectDTO<CircleDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取局数据
     */
    public static JsonOneListObjectDTO<PartyDTO> getPartyList(String str) {
        JsonOneListObjectDTO<PartyDTO> dto = null;
        try {
            Gson gson = new Gson();
            // getMyJoinPartyList builds the identical type, so for the same input both methods
            // give equal results.
            Type type = new TypeToken<JsonOneListObjectDTO<PartyDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取好友列表
     */
    public static JsonOneListObjectDTO<FriendDTO> getFriendList(String str) {
        JsonOneListObjectDTO<FriendDTO> dto = null;
        try {
            Gson gson = new Gson();
            // FriendDTO here and AddFriendDTO in getAddFriendList are different beans, so their
            // results are not interchangeable.
            Type type = new TypeToken<JsonOneListObjectDTO<FriendDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取二度人脉数据
     */
    public static JsonOneObjectDTO<HomeSecondDTO> getHomeSecondDTO(String str) {
        JsonOneObjectDTO<HomeSecondDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Single-object wrapper around HomeSecondDTO. Gson resolves any nested objects inside
            // it from the bean's own declared field types.
            Type type = new TypeToken<JsonOneObjectDTO<HomeSecondDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取消息列表
     */
    public static JsonOneListObjectDTO<MessageDTO> getMessageList(String str) {
        JsonOneListObjectDTO<MessageDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Message list in the list wrapper. An empty JSON list yields a wrapper holding an
            // empty list, which is not the same as the null returned on failure.
            Type type = new TypeToken<JsonOneListObjectDTO<MessageDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * 获取产品列表
     */
    public static JsonOneListObjectDTO<ProductDTO> getProductList(String str) {
        JsonOneListObjectDTO<ProductDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Same list-wrapper parse, with ProductDTO as the element type.
            Type type = new TypeToken<JsonOneListObjectDTO<ProductDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取具体业务
     */
    public static JsonOneListObjectDTO<BusinessDTO> getBusinessList(String str) {
        JsonOneListObjectDTO<BusinessDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneListObjectDTO<BusinessDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取相关的局列表
     */
    public static JsonOneListObjectDTO<PartyDTO> getMyJoinPartyList(String str) {
        JsonOneListObjectDTO<PartyDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Identical TypeToken to getPartyList above.
            Type type = new TypeToken<JsonOneListObjectDTO<PartyDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取添加好友列表
     */
    public static JsonOneListObjectDTO<AddFriendDTO> getAddFriendList(String str) {
        JsonOneListObjectDTO<AddFriendDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneListObjectDTO<AddFriendDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取code
     */
    public static JsonOneStringObjectDTO getCode(String str) {
        JsonOneStringObjectDTO dto = null;
        try {
            Gson gson = new Gson();
            // JsonOneStringObjectDTO takes no type argument, so this TypeToken carries no generic
            // information and acts like the plain class.
            Type type = new TypeToken<JsonOneStringObjectDTO>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取推送消息
     */
    public static JsonOneObjectDTO<PushDTO> getPushDTO(String str) {
        // Left unassigned here, unlike in the other methods, because both the try and the catch
        // branch below assign it.
        JsonOneObjectDTO<PushDTO> dto;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<PushDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception e) {
            // Unlike most methods here, the failure is logged, but LogUtils.i prints only while
            // JuMaiData.isTest is set. The message already begins with the marker that LogUtils
            // adds again.
            LogUtils.i("@@@@    Json   e=" + e.toString());
            dto = null;
        }
        return dto;
    }

    /**
     * 获取新信息小红点
     */
    public static JsonOneObjectDTO<IsMessageDTO> getIsMessage(String str) {
        JsonOneObjectDTO<IsMessageDTO> dto;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<IsMessageDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception e) {
            // Logs through the same gated call as getPushDTO, then returns null.
            LogUtils.i("  新信息解析错误   e=" + e.toString());
            dto = null;
        }
        return dto;
    }

    /**
     * 获取名片二维码数据实体类
     */
    public static JsonOneObjectDTO<CardShareDTO> getCardShare(String str) {
        JsonOneObjectDTO<CardShareDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<CardShareDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取编辑页面背景数据
     */
    public static JsonOneListObjectDTO<BGUserDTO> getBGUserDTOs(String str) {
        JsonOneListObjectDTO<BGUserDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Background entries for the editing page, parsed in the list wrapper as BGUserDTO.
            Type type = new TypeToken<JsonOneListObjectDTO<BGUserDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取每日签到数据list
     */
    public static JsonOneListObjectDTO<SignDTO> getSignDTOList(String str) {
        JsonOneListObjectDTO<SignDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Each element of the wrapped list becomes one SignDTO, in JSON array order.
            Type type = new TypeToken<JsonOneListObjectDTO<SignDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取公告数据实体类
     */
    public static JsonOneListObjectDTO<NoticeDTO> getNoticeDTOList(String str) {
        JsonOneListObjectDTO<NoticeDTO> dto = null;
        try {
            Gson gson = new Gson();
            // List wrapper with NoticeDTO as the element type. A payload that fails to parse
            // discards the whole wrapper, not just the bad entry.
            Type type = new TypeToken<JsonOneListObjectDTO<NoticeDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取推荐业务banner数据实体类
     */
    public static JsonOneListObjectDTO<BannerDTO> getBannerDTOList(String json) {
        JsonOneListObjectDTO<BannerDTO> dto = null;
        try {
            Gson gson = new Gson();
            // BannerDTO differs from RecomBussinessBannerDTO, parsed by
            // getRecomBussinessBannerDTOs, so banner results from the two methods are not
            // interchangeable.
            Type type = new TypeToken<JsonOneListObjectDTO<BannerDTO>>() {
            }.getType();
            dto = gson.fromJson(json, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取标签list
     */
    public static JsonOneListObjectDTO<TagDTO> getTagDTOs(String json) {
        JsonOneListObjectDTO<TagDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Wrapped form of the tag list; getMyTagDTOs below expects a bare array instead.
            Type type = new TypeToken<JsonOneListObjectDTO<TagDTO>>() {
            }.getType();
            dto = gson.fromJson(json, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取我的标签list
     */
    public static List<TagDTO> getMyTagDTOs(String json) {
        List<TagDTO> list = null;
        try {
            Gson gson = new Gson();
            // Expects a bare JSON array at the top level, not the list wrapper. Gson builds an
            // ArrayList for a List target.
            Type type = new TypeToken<List<TagDTO>>() {
            }.getType();
            list = gson.fromJson(json, type);
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * 获取推荐业务接口传入参数数据
     */
    public static ArrayList<String> getRecomBussinessKey(String json) {
        // Declared as ArrayList although the TypeToken asks for List<String>. Gson's default for
        // List is ArrayList, so the cast made at the assignment succeeds, and a ClassCastException
        // would still end in the catch.
        ArrayList<String> list = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            // Each element must be a JSON string. Gson turns JSON numbers and booleans into their
            // text, but a nested object or array fails the whole parse and null is returned.
            list = gson.fromJson(json, type);
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * 获取圈子成员数据
     */
    public static JsonOneObjectDTO<CircleDTO> getCircleDTO(String str) {
        JsonOneObjectDTO<CircleDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<CircleDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取合作地址list
     */
    public static JsonOneListObjectDTO<CooperationAddressDTO> getCooperationAddressDTOs(String str) {
        JsonOneListObjectDTO<CooperationAddressDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Cooperation addresses in the list wrapper. Compare getAddressBussDTO, which parses a
            // different bean in the single-object wrapper.
            Type type = new TypeToken<JsonOneListObjectDTO<CooperationAddressDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取合适行业list
     */
    public static JsonOneListObjectDTO<IndustryDTO> getIndustryDTOs(String str) {
        JsonOneListObjectDTO<IndustryDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Wraps IndustryDTO in the list wrapper, unlike getIndustryDTO, which expects the bean
            // at the top level.
            Type type = new TypeToken<JsonOneListObjectDTO<IndustryDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取一级行业list
     */
    public static JsonOneListObjectDTO<IndustryOneDTO> getIndustryOneDTOs(String str) {
        JsonOneListObjectDTO<IndustryOneDTO> dto = null;
        try {
            Gson gson = new Gson();
            // IndustryOneDTO is its own element type, so this list is not interchangeable with the
            // IndustryDTO list from getIndustryDTOs.
            Type type = new TypeToken<JsonOneListObjectDTO<IndustryOneDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取入会支付后台返回的实体类
     */
    public static JsonOneObjectDTO<WXPayDTO> getWXPayDTO(String str) {
        JsonOneObjectDTO<WXPayDTO> dto = null;
        try {
            Gson gson = new Gson();
            // getALiPayDTO below carries the same doc comment but parses ALiPayDTO. The caller
            // must choose the method that matches the response it received.
            Type type = new TypeToken<JsonOneObjectDTO<WXPayDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取入会支付后台返回的实体类
     */
    public static JsonOneObjectDTO<ALiPayDTO> getALiPayDTO(String str) {
        JsonOneObjectDTO<ALiPayDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<ALiPayDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取局详情的实体类
     */
    public static JsonOneObjectDTO<PartyDTO> getPartyDTO(String str) {
        JsonOneObjectDTO<PartyDTO> dto = null;
        try {
            Gson gson = new Gson();
            // Single-object counterpart of getPartyList and getMyJoinPartyList.
            Type type = new TypeToken<JsonOneObjectDTO<PartyDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }


    /**
     * 获取局详情的二维码实体类
     */
    public static JsonOneObjectDTO<QRCodeDTO> getQRCodeDTO(String str) {
        JsonOneObjectDTO<QRCodeDTO> dto = null;
        try {
            Gson gson = new Gson();
            // QRCodeDTO in the single-object wrapper. Its doc comment ties it to party details,
            // but the parse itself would take any response of this shape.
            Type type = new TypeToken<JsonOneObjectDTO<QRCodeDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取用户环信信息
     */
    public static JsonOneListObjectDTO<EaseUserOne> getEaseUserOne(String str) {
        JsonOneListObjectDTO<EaseUserOne> dto = null;
        try {
            Gson gson = new Gson();
            // EaseUserOne comes from the EaseUI library rather than the app's bean package. Gson
            // maps it by field names like any other class.
            Type type = new TypeToken<JsonOneListObjectDTO<EaseUserOne>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取群组用户环信信息
     */
    public static List<EaseUser> getEaseUser(String str) {
        List<EaseUser> list = null;
        try {
            Gson gson = new Gson();
            // Bare JSON array of EaseUser with no wrapper, unlike the wrapped EaseUserOne list
            // above.
            Type type = new TypeToken<List<EaseUser>>() {
            }.getType();
            list = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * 获取本地邮箱列表
     */
    public static List<MailDTO> getMailDTO(String str) {
        List<MailDTO> mailDTOList = null;
        try {
            Gson gson = new Gson();
            // Bare array of MailDTO. An empty JSON array gives an empty list, which is distinct
            // from the null returned on failure.
            Type type = new TypeToken<List<MailDTO>>() {
            }.getType();
            mailDTOList = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return mailDTOList;
    }

    /**
     * 获取我的通讯录各个分类人数
     */
    public static List<MessageCountDTO> getMessageCountDTO(String str) {
        List<MessageCountDTO> list = null;
        try {
            Gson gson = new Gson();
            // Bare array. Each element maps to one MessageCountDTO, kept in array order.
            Type type = new TypeToken<List<MessageCountDTO>>() {
            }.getType();
            list = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return list;
    }

    /**
     * 获取推荐业务实体类
     */
    public static JsonOneListObjectDTO<RecomBussinessDTO> getRecomBussinessDTOList(String str) {
        JsonOneListObjectDTO<RecomBussinessDTO> dto = null;
        try {
            Gson gson = new Gson();
            // RecomBussinessDTO is parsed in both wrappers: this list form and the single-object
            // form in getRecomBussinessDTO.
            Type type = new TypeToken<JsonOneListObjectDTO<RecomBussinessDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取推荐业务详情实体类
     */
    public static JsonOneObjectDTO<RecomBussinessDTO> getRecomBussinessDTO(String str) {
        JsonOneObjectDTO<RecomBussinessDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneObjectDTO<RecomBussinessDTO>>() {
            }.getType();
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

    /**
     * 获取推荐业务Banner实体类
     */
    public static JsonOneListObjectDTO<RecomBussinessBannerDTO> getRecomBussinessBannerDTOs(String str) {
        JsonOneListObjectDTO<RecomBussinessBannerDTO> dto = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<JsonOneListObjectDTO<RecomBussinessBannerDTO>>() {
            }.getType();
            // Like every other parser here, this one returns null instead of throwing, so callers
            // treat null as no data.
            dto = gson.fromJson(str, type);
        } catch (Exception ignored) {

        }
        return dto;
    }

}
