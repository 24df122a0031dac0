/*
 * Checks the helper rules the account screens depend on: JsonUtils turning server replies into
 * envelope DTOs, MD5 hashing of passwords, TextTools checks and conversions, and DateUtils parsing
 * and formatting. Each test calls the static helpers directly and asserts on what they return. The
 * ID-number check is also judged by the toast it shows, read back through Robolectric's toast
 * shadow. The date test changes the JVM default time zone for a moment and puts it back.
 */
package com.tellefen.xu.jumai.jobs;

import com.tellefen.xu.jumai.AppTest;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneStringObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.DateUtils;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.TextTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of tools and beans that the account jobs rest on: reply parsing, MD5, text and date helpers. */
public class CoreRulesTest extends AppTest {

    @Test
    public void parsesALoginReplyWithItsEnvelope() {
        String reply = "{\"code\":200,\"msg\":\"登录成功\",\"intact\":1,\"uid\":\"42\",\"result\":{\"uid\":\"42\","
                + "\"pwd\":\"e10adc3949ba59abbe56e057f20f883e\",\"usertel\":\"13800138000\",\"name\":\"张三\","
                + "\"address\":{\"id\":\"302\",\"name\":\"深圳市\"},\"industry\":{\"id\":\"7\",\"name\":\"金融\"},"
                + "\"tags_person\":[\"销售\",\"律师\"],\"tags_req\":[],\"victory\":2,\"intact\":0,\"companyinfo\":1}}";
        // getUserInfo fills both the outer envelope (code, msg, intact, uid) and the nested result
        // record from one reply.
        JsonOneObjectDTO<UserInfoDTO> dto = JsonUtils.getUserInfo(reply);
        assertEquals(200, dto.getCode());
        assertEquals("登录成功", dto.getMsg());
        assertEquals(1, dto.getIntact());
        assertEquals("42", dto.getUid());
        UserInfoDTO user = dto.getResult();
        assertEquals("张三", user.getName());
        assertEquals("深圳市", user.getAddress().getName());
        assertEquals("金融", user.getIndustry().getName());
        assertEquals("律师", user.getTags_person().get(1));
        assertEquals(2, user.getVictory());
        assertEquals(1, user.getCompanyinfo());
        // the record's own intact is not the envelope's: LoginActivity copies the envelope's in
        assertEquals(0, user.getIntact());

        // A refused login still parses. The code is kept and result stays null because the reply
        // carries none.
        JsonOneObjectDTO<UserInfoDTO> refused = JsonUtils.getUserInfo("{\"code\":401,\"msg\":\"密码错误\"}");
        assertEquals(401, refused.getCode());
        assertNull(refused.getResult());
        // A reply that is not JSON, such as a gateway error page, gives null instead of a DTO, so
        // a caller has to check for null before reading the code.
        assertNull(JsonUtils.getUserInfo("<html>502 Bad Gateway</html>"));

        // getCode hands back the result field as a plain string.
        JsonOneStringObjectDTO code = JsonUtils.getCode("{\"code\":200,\"msg\":\"验证码已发送\",\"result\":\"381204\"}");
        assertEquals("381204", code.getResult());
        assertNull(JsonUtils.getCode("not json"));
    }

    @Test
    public void hashesPasswordsWithMd5() {
        // The expected hash of "123456" is the same pwd value the login reply above carries.
        // Non-ASCII input is hashed too, and null gives an empty string instead of throwing.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.md5("123456"));
        assertEquals("a8105204604a0b11e916f3879aae3b0b", MD5.md5("密码"));
        assertEquals("", MD5.md5(null));
    }

    @Test
    public void textToolsBranches() {
        // isNull answers "is present"
        assertFalse(TextTools.isNull(null));
        assertFalse(TextTools.isNull(""));
        assertTrue(TextTools.isNull(" "));
        assertTrue(TextTools.isNull(0));

        // Half-width letters, digits and the space come back as full-width forms. Text that is
        // already full-width, like the Chinese word, is unchanged, and null gives "".
        assertEquals("ａ　１", TextTools.ToDBC("a 1"));
        assertEquals("名片", TextTools.ToDBC("名片"));
        assertEquals("", TextTools.ToDBC(null));

        // The accepted forms are an 18-digit number ending in a lowercase x, a plain 18-digit
        // number and a 15-digit number. None of them raises a toast.
        assertTrue(TextTools.isIdNumPattern(RuntimeEnvironment.getApplication(), "11010519491231002x"));
        assertTrue(TextTools.isIdNumPattern(RuntimeEnvironment.getApplication(), "320106198805120013"));
        assertTrue(TextTools.isIdNumPattern(RuntimeEnvironment.getApplication(), "320106880512001"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Each rejected number breaks one rule. The first differs from the valid 18-digit one only
        // in its last character. The second has month 13, and the third has birth year 2999. The
        // fourth is 17 digits long, and the fifth is the 15-digit form with month 13.
        String[] bad = {"320106198805120012", "320106198813120013", "320106299905120013", "32010619880512001",
                "320106881312001"};
        for (String id : bad) {
            // The shadow is reset per number so the assertion below sees the toast that this
            // number raised, not one left over from the number before.
            ShadowToast.reset();
            assertFalse(id, TextTools.isIdNumPattern(RuntimeEnvironment.getApplication(), id));
            assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void dateUtilsBranches() {
        // isOverParty: true while the party is still to come
        assertTrue(DateUtils.isOverParty("2999-01-01 10:00:00"));
        // A past date is false whether it is written with seconds, with minutes or as a day alone.
        // Text that is not a date, and null, both count as still to come.
        assertFalse(DateUtils.isOverParty("2000-01-01 10:00:00"));
        assertFalse(DateUtils.isOverParty("2000-01-01 10:00"));
        assertFalse(DateUtils.isOverParty("2000-01-01"));
        assertTrue(DateUtils.isOverParty("下周六"));
        assertTrue(DateUtils.isOverParty(null));

        // The default zone is saved and pinned to Asia/Shanghai so the formatted local time is the
        // same on any machine. The finally block restores it even when an assertion fails, so
        // later tests keep the machine's zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // A value in seconds and the same instant in milliseconds, even with spaces around it,
            // format to the same minute-precision string.
            assertEquals("2016-06-01 10:00", DateUtils.getDateToString("1464746400"));
            assertEquals("2016-06-01 10:00", DateUtils.getDateToString(" 1464746400000 "));
        } finally {
            TimeZone.setDefault(zone);
        }
        // A string already in date form is returned as given, seconds included.
        assertEquals("2016-06-01 10:00:00", DateUtils.getDateToString("2016-06-01 10:00:00"));
        assertEquals("", DateUtils.getDateToString(null));
    }
}
