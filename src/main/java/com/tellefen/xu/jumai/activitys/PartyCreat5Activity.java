/*
 * Form for creating a party, or editing the passed partyDTO when "from" is "MyPutActivity".
 * Listeners and onActivityResult fill the instance state: type, pay mode, visibility, circle,
 * cooperation venue, coordinates, HTML explanation and picked image Uris. Those results come from
 * the map, explanation, venue, camera, gallery and crop screens. The title-bar submit button
 * validates in inPutContent, then creatPartyHttp posts everything, images as files. On success the
 * returned party replaces partyDTO and the preview opens. The user's circles load at start and
 * show as a single-choice tag list.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.base.DialogInterfaceCallBack;
import com.tellefen.xu.jumai.base.JuMaiData;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.AddressDTO_2;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.CooperationAddressDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.fragments.MyPutPartyFragment;
import com.tellefen.xu.jumai.tools.DateTimePickDialogUtil;
import com.tellefen.xu.jumai.tools.DownloadCallback;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.ExitDialog;
import com.tellefen.xu.jumai.views.FlowLayout;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.PopupItem;
import com.tellefen.xu.jumai.views.PopupWindowListView;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

public class PartyCreat5Activity extends BaseActivity {
    public static Activity context;//PreviewActivity 发布后关闭本界面
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private RadioGroup party_creat_type_rg;
    private RadioButton party_creat_type_coffee_rb;
    private RadioButton party_creat_type_eat_rb;
    private RadioButton party_creat_type_meet_rb;
    private RadioButton party_creat_type_other_rb;
    private EditText party_creat_address_et;
    private EditText party_creat_invite_et;
    private EditText party_creat_explain_et;
    private EditText party_creat_title_et;
    private TextView party_creat_time_tv;
    private RadioGroup party_creat_pay_rg;
    private RadioButton party_pay_my_tv;
    private RadioButton party_pay_aa_tv;
    private RadioButton party_pay_other_tv;
    private TextView party_creat_jw_tv;
    private FlowLayout party_creat_flowlay;
    private ImageView party_creat_add_iv;
    private TextView party_creat_address_city_tv;
    private LinearLayout party_creat_pay_aa_ll;
    private RelativeLayout party_creat_open_rl;
    private ImageView party_creat_open_iv;
    private RelativeLayout party_creat_circle_my_rl;
    private FlowLayout party_creat_circle_my_fl;
    private EditText party_creat_pay_aa_et;
    private TextView party_creat_venue_tv;


    /**
     * Selects the city list in showPopWindow. It is a popup type, not a request code, although its
     * value equals EXPLAIN.
     */
    private final int ADDRESS = 1;
    private HeadChannelDialog headChannelDialog;
    private int party_type = 1;//1.咖啡2.吃货3.找人陪4.其他
    /**
     * The image being captured or cropped is written to this Uri. It is set before the camera or
     * gallery starts and added to listUri only when the crop returns.
     */
    private Uri listPath;//图片uri
    private int party_pay_type = 1;//1：我请，2：AA，3：客请
    /**
     * The chosen city, whose id is sent as "cityid". init sets it to the first
     * SplashActivity.addressDTOs entry; the edited party's city or a popup pick may replace it.
     */
    private AddressDTO_2 addressDTO_2;
    private LoadingDialog loadingDialog;
    private PartyDTO partyDTO;
    private UserInfoDTO userInfoDTO;
    /**
     * latitude and longitude come from the map picker or the edited party, as strings; submit
     * requires both.
     */
    private String latitude;
    private String longitude;
    private List<String> listString = new ArrayList<>();
    /**
     * Images to upload, at most 5 because the add tile is hidden at 5. Their order gives the field
     * names pic1 to pic5.
     */
    private List<Uri> listUri = new ArrayList<>();
    private ExitDialog deleteDialog;
    private List<CircleDTO> listCircleDTO = new ArrayList<>();
    /**
     * The selected circle. When it is null or has no id, no "circleid" is sent; hiding the circle
     * list clears it.
     */
    private CircleDTO circleDTO;
    private String from;
    /**
     * It mirrors party_creat_open_iv: the icon visible means 1, hidden means 2.
     */
    private int type=1;//1.公开 2.不公开
    /**
     * The per-person amount, read and sent only for pay type 2 (AA).
     */
    private String money;
    private String content;//活动说明(HTML)
    /**
     * When set, submit adds is_cooperation=1 and the venue id.
     */
    private CooperationAddressDTO cooperationAddressDTO;//合作场地
    private static final int EXPLAIN = 1;//PartyExplainWebViewActivity，返回码1
    private static final int VENUE = 2;//CooperationAddressActivity，返回码2

    /**
     * 从相机获取
     */
    private static final int FL_PHOTO_REQUEST_TAKEPHOTO = 4;
    /**
     * 从相册获取
     */
    private static final int FL_PHOTO_REQUEST_GALLERY = 5;
    /**
     * 裁剪
     */
    private static final int FL_PHOTO_REQUEST_CUT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_creat_3);
        // context is static and reset on every create, so it refers to the newest instance.
        context = this;
        // The pictures folder is created up front so camera and crop output Uris point into an
        // existing directory.
        fileCreate();
        partyDTO = (PartyDTO) getIntent().getSerializableExtra("partyDTO");
        from = getIntent().getStringExtra("from");
        // userInfoDTO must be loaded before getCircleMyAll, which sends its uid and pwd.
        getUserInfo();
        init();
        setListent();
        // The circle tags are built only when the response arrives. By then setShowText below has
        // usually stored the edited party's circle id, so that tag comes up highlighted.
        getCircleMyAll();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(true);
        // As in the rest of this file, isNull(x) returning true is the branch that uses x, meaning
        // the value is present. Only "MyPutActivity" pre-fills the form; any other or missing
        // "from" shows the create title.
        if (TextTools.isNull(from)) {
            if ("MyPutActivity".equals(from)) {
                tbt.setTitleText("编辑活动");
                setShowText();
            } else {
                tbt.setTitleText(getResources().getString(R.string.creat_party_str));
            }
        } else {
            tbt.setTitleText(getResources().getString(R.string.creat_party_str));
        }
        tbt.setRightText(getResources().getString(R.string.submit_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                //左边按钮
                finish();
            }

            @Override
            public void setRightBack() {
                String title = party_creat_title_et.getText().toString().trim();
                String time = party_creat_time_tv.getText().toString().trim();
                String address = party_creat_address_et.getText().toString().trim();
                String invite = party_creat_invite_et.getText().toString().trim();
                // explain is the stored HTML from the explanation screen, not the edit field's
                // text, which is only a plain-text preview.
                String explain = content;
                inPutContent(title, time, address, invite, explain);
            }
        });
        // Builds the image strip; with no images it holds only the add tile.
        setDateDialogFlowLayout();

    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        party_creat_type_rg = (RadioGroup) findViewById(R.id.party_creat_type_rg);
        party_creat_type_coffee_rb = (RadioButton) findViewById(R.id.party_creat_type_coffee_rb);
        party_creat_type_eat_rb = (RadioButton) findViewById(R.id.party_creat_type_eat_rb);
        party_creat_type_meet_rb = (RadioButton) findViewById(R.id.party_creat_type_meet_rb);
        party_creat_type_other_rb = (RadioButton) findViewById(R.id.party_creat_type_other_rb);
        party_creat_address_et = (EditText) findViewById(R.id.party_creat_address_et);
        party_creat_invite_et = (EditText) findViewById(R.id.party_creat_invite_et);
        party_creat_explain_et = (EditText) findViewById(R.id.party_creat_explain_et);
        party_creat_title_et = (EditText) findViewById(R.id.party_creat_title_et);
        // The title field gets focus first.
        party_creat_title_et.requestFocus();
        party_creat_time_tv = (TextView) findViewById(R.id.party_creat_time_tv);
        party_creat_pay_rg = (RadioGroup) findViewById(R.id.party_creat_pay_rg);
        party_pay_my_tv = (RadioButton) findViewById(R.id.party_pay_my_tv);
        party_pay_aa_tv = (RadioButton) findViewById(R.id.party_pay_aa_tv);
        party_pay_other_tv = (RadioButton) findViewById(R.id.party_pay_other_tv);
        party_creat_jw_tv = (TextView) findViewById(R.id.party_creat_jw_tv);
        party_creat_flowlay = (FlowLayout) findViewById(R.id.party_creat_flowlay);
        party_creat_address_city_tv = (TextView) findViewById(R.id.party_creat_address_city_tv);
        party_creat_pay_aa_ll = (LinearLayout) findViewById(R.id.party_creat_pay_aa_ll);
        party_creat_pay_aa_et = (EditText) findViewById(R.id.party_creat_pay_aa_et);
        party_creat_open_rl = (RelativeLayout) findViewById(R.id.party_creat_open_rl);
        party_creat_circle_my_rl = (RelativeLayout) findViewById(R.id.party_creat_circle_my_rl);
        party_creat_open_iv = (ImageView) findViewById(R.id.party_creat_open_iv);
        party_creat_circle_my_fl = (FlowLayout) findViewById(R.id.party_creat_circle_my_fl);
        party_creat_venue_tv = (TextView) findViewById(R.id.party_creat_venue_tv);
        if (party_pay_type != 2) {
            if (party_creat_pay_aa_ll.isShown()) {
                party_creat_pay_aa_ll.setVisibility(View.VISIBLE);
            }
        }

        // The city defaults to the first SplashActivity.addressDTOs entry when that list is
        // present; setShowText may replace it when editing.
        if (TextTools.isNull(SplashActivity.addressDTOs)) {
            party_creat_address_city_tv.setText(SplashActivity.addressDTOs.get(0).getName());
            if (addressDTO_2 == null) {
                addressDTO_2 = new AddressDTO_2();
            }
            addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
            addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
        }
        // The circle list starts hidden; the circle row or an edited party that has a circle shows
        // it.
        if (party_creat_circle_my_fl.getVisibility() == View.VISIBLE) {
            party_creat_circle_my_fl.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the edited party into the widgets and into the state fields creatPartyHttp sends, so
     * unchanged values are submitted again as they were. An unknown zhuti or playmoney value falls
     * back to 1.
     */
    void setShowText(){
        if (TextTools.isNull(partyDTO)) {
            switch (partyDTO.getZhuti()) {
                case "1":
                    party_creat_type_coffee_rb.setChecked(true);
                    party_type = 1;
                    break;
                case "2":
                    party_creat_type_eat_rb.setChecked(true);
                    party_type = 2;
                    break;
                case "3":
                    party_creat_type_meet_rb.setChecked(true);
                    party_type = 3;
                    break;
                case "4":
                    party_creat_type_other_rb.setChecked(true);
                    party_type = 4;
                    break;
                default:
                    party_creat_type_coffee_rb.setChecked(true);
                    party_type = 1;
                    break;
            }
            if (TextTools.isNull(partyDTO.getTitle())) {
                party_creat_title_et.setText(partyDTO.getTitle());
            }
            if (TextTools.isNull(partyDTO.getDate())) {
                // Only the first 16 characters of the stored date are kept. Submit appends ":00"
                // to whatever the time field holds.
                party_creat_time_tv.setText(partyDTO.getDate().length() > 16 ? partyDTO.getDate().substring(0, 16) : partyDTO.getDate());
            }
            if (TextTools.isNull(partyDTO.getCityid()) && TextTools.isNull(SplashActivity.addressDTOs)) {
                try {
                    AddressDTO_2 city = null; // the party's own city, found by its id among the provinces' cities
                    for (AddressDTO province : SplashActivity.addressDTOs) {
                        for (AddressDTO_2 each : province.getSubregion()) {
                            // If several cities match, the last one wins; ids are compared with
                            // equals.
                            if (each.getId().equals(partyDTO.getCityid())) city = each;
                        }
                    }
                    // When no city matches, city stays null and this line throws. Control goes to
                    // the catch, which falls back to the first entry as init does.
                    party_creat_address_city_tv.setText(city.getName());
                    if (addressDTO_2 == null) {
                        addressDTO_2 = new AddressDTO_2();
                    }
                    addressDTO_2.setId(city.getId());
                    addressDTO_2.setName(city.getName());
                } catch (Exception e) {
                    if (TextTools.isNull(SplashActivity.addressDTOs)) {
                        party_creat_address_city_tv.setText(SplashActivity.addressDTOs.get(0).getName());
                        if (addressDTO_2 == null) {
                            addressDTO_2 = new AddressDTO_2();
                        }
                        addressDTO_2.setId(SplashActivity.addressDTOs.get(0).getId());
                        addressDTO_2.setName(SplashActivity.addressDTOs.get(0).getName());
                    }
                }
            }
            if (TextTools.isNull(partyDTO.getAddress())) {
                party_creat_address_et.setText(partyDTO.getAddress());
            }
            // The location counts as set only when both coordinates exist. "已选" marks it, the same
            // as after the map picker.
            if (TextTools.isNull(partyDTO.getLatitude()) && TextTools.isNull(partyDTO.getLongitude())) {
                latitude = partyDTO.getLatitude();
                longitude = partyDTO.getLongitude();
                party_creat_jw_tv.setText("已选");
            }
            if (TextTools.isNull(partyDTO.getNumber())) {
                party_creat_invite_et.setText(partyDTO.getNumber());
            }
            if (TextTools.isNull(partyDTO.getPlaymoney())) {
                switch (partyDTO.getPlaymoney()) {
                    case "1":
                        party_pay_my_tv.setChecked(true);
                        party_pay_type = 1;
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                    // AA shows the amount row and restores the saved per-person amount.
                    case "2":
                        party_pay_aa_tv.setChecked(true);
                        party_pay_type = 2;
                        if (!party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.VISIBLE);
                        }
                        if (TextTools.isNull(partyDTO.getMoney())) {
                            party_creat_pay_aa_et.setText(partyDTO.getMoney());
                        }
                        break;
                    case "3":
                        party_pay_other_tv.setChecked(true);
                        party_pay_type = 3;
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        party_pay_my_tv.setChecked(true);
                        party_pay_type = 1;
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            if (TextTools.isNull(partyDTO.getInfo())) {
                // setContent keeps the HTML in content and shows its plain text in the field.
                setContent(partyDTO.getInfo());
            }
            if (TextTools.isNull(partyDTO.getType())) {
                // A type other than "1" or "2" leaves type at 1 and the icon unchanged.
                switch (partyDTO.getType()){
                    case "1":
                        type=1;
                        if (party_creat_open_iv.getVisibility()==View.GONE){
                            party_creat_open_iv.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "2":
                        type=2;
                        if (party_creat_open_iv.getVisibility()==View.VISIBLE){
                            party_creat_open_iv.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // A circle id of "0" counts as no circle. Otherwise only the id is stored; the tag
            // title comes from the fetched circle list.
            if (TextTools.isNull(partyDTO.getCircleid())&&!partyDTO.getCircleid().equals("0")) {
                if (party_creat_circle_my_fl.getVisibility() == View.GONE) {
                    party_creat_circle_my_fl.setVisibility(View.VISIBLE);
                }
                if (circleDTO==null){
                    circleDTO=new CircleDTO();
                }
                circleDTO.setId(partyDTO.getCircleid());
            } else {
                if (party_creat_circle_my_fl.getVisibility() == View.VISIBLE) {
                    party_creat_circle_my_fl.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The radio groups keep party_type and party_pay_type in step with the checked button, and the
     * AA amount row shows only for pay type 2. The pay group's default branch hides the row
     * without changing the pay type.
     */
    void setListent() {
        party_creat_type_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.party_creat_type_coffee_rb:
                        party_type = 1;
                        break;
                    case R.id.party_creat_type_eat_rb:
                        party_type = 2;
                        break;
                    case R.id.party_creat_type_meet_rb:
                        party_type = 3;
                        break;
                    case R.id.party_creat_type_other_rb:
                        party_type = 4;
                        break;
                }
            }
        });
        party_creat_pay_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.party_pay_my_tv:
                        party_pay_type = 1;
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.party_pay_aa_tv:
                        party_pay_type = 2;
                        if (!party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.party_pay_other_tv:
                        party_pay_type = 3;
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (party_creat_pay_aa_ll.isShown()) {
                            party_creat_pay_aa_ll.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
        setOnClick(party_creat_address_city_tv);
        setOnClick(party_creat_jw_tv);
        setOnClick(party_creat_time_tv);
        setOnClick(party_creat_open_rl);
        setOnClick(party_creat_circle_my_rl);
        setOnClick(party_creat_venue_tv);
        // The explanation field opens the editor screen instead of being typed into; its result
        // comes back in onActivityResult.
        setOnClick(party_creat_explain_et);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.party_creat_time_tv:
                // On API 21 and up, a date dialog then a time dialog fill the field as
                // year/month/day, two spaces, then hour:minute, without zero padding. The month is
                // monthOfYear + 1 because DatePicker counts months from 0, so month index 2 with
                // 9:05 shows ".../3/...  9:5". Both dialogs start at the current time.
                if (Build.VERSION.SDK_INT>=21){
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour=calendar.get(Calendar.HOUR_OF_DAY);
                    int minute=calendar.get(Calendar.MINUTE);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(final DatePicker view,final int year,final int monthOfYear,final int dayOfMonth) {
                                    TimePickerDialog timePickerDialog=new TimePickerDialog(PartyCreat5Activity.this, new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                            party_creat_time_tv.setText(String.valueOf(year) + "/"
                                                    + String.valueOf(monthOfYear + 1) + "/"
                                                    + String.valueOf(dayOfMonth)+"  "+hourOfDay+":"+minute);
                                        }
                                    }, hour , minute,true);
                                    timePickerDialog.show();
                                    Toast.makeText(PartyCreat5Activity.this,
                                            String.valueOf(year) + "/"
                                                    + String.valueOf(monthOfYear + 1) + "/"
                                                    + String.valueOf(dayOfMonth),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }, year, month, day);
                    datePickerDialog.show();
                    // This break sits inside the if, so older versions fall through to
                    // DateTimePickDialogUtil below.
                    break;
                }
                // The older picker is seeded with the current time in this format.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                String str = formatter.format(curDate);
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, str);
                dateTimePicKDialog.dateTimePicKDialog(party_creat_time_tv);
                break;
            case R.id.party_creat_address_city_tv:
                // ADDRESS picks the city popup, fetching the city list first if needed.
                getAddressBusData(v, ADDRESS);
                break;
            case R.id.party_creat_jw_tv:
                intentClass();
                break;
            case R.id.party_creat_venue_tv:
                // The venue screen is expected to answer with result code 2 and a
                // "cooperationAddressDTO" extra.
                startActivityForResult(new Intent(this, CooperationAddressActivity.class), VENUE);
                break;
            case R.id.party_creat_explain_et:
                // The current HTML is passed in so the editor opens with the existing text.
                startActivityForResult(new Intent(this, PartyExplainWebViewActivity.class).putExtra("content", content), EXPLAIN);
                break;
            case R.id.party_creat_open_rl:
                // Toggles between public (icon shown, type 1) and not public (icon hidden, type
                // 2).
                if (party_creat_open_iv.getVisibility()==View.GONE){
                    party_creat_open_iv.setVisibility(View.VISIBLE);
                    type=1;
                }else {
                    type=2;
                    party_creat_open_iv.setVisibility(View.GONE);
                }
                break;
            case R.id.party_creat_circle_my_rl:
                // Showing the list does not select a circle. Hiding it clears the selection, so no
                // circleid is sent.
                if (party_creat_circle_my_fl.getVisibility() == View.GONE) {
                    party_creat_circle_my_fl.setVisibility(View.VISIBLE);
                } else {
                    circleDTO = null;
                    party_creat_circle_my_fl.setVisibility(View.GONE);
                }
                break;
        }
    }

    void intentClass() {
        Intent intent = new Intent(this, BaiDuMapPickUpActivity.class);
        // Request code 0 is the map picker; onActivityResult reads its latitude and longitude.
        startActivityForResult(intent, 0);
    }

    /**
     * content holds the raw HTML sent as "info". The field shows it as plain text, trimmed, or
     * empty when html is empty.
     */
    private void setContent(String html) {
        content = html;
        party_creat_explain_et.setText(TextTools.isNull(html) ? Html.fromHtml(html).toString().trim() : "");
    }

    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
    }

    /**
     * Checks title, time, address, invite count, explanation, then both coordinates, in that
     * order, with !isNull meaning empty. The first failure shows a toast and stops. Pay type 2
     * also needs a per-person amount before anything is sent.
     */
    private void inPutContent(String title, String time, String address, String invite, String explain) {
        if (!TextTools.isNull(title)) {
            ShowToast.showToast(this, "标题不能为空");
            return;
        }
        if (!TextTools.isNull(time)) {
            ShowToast.showToast(this, "时间不能为空");
            return;
        }
        if (!TextTools.isNull(address)) {
            ShowToast.showToast(this, "地址不能为空");
            return;
        }
        if (!TextTools.isNull(invite)) {
            ShowToast.showToast(this, "邀请人数不能为空");
            return;
        }
        if (!TextTools.isNull(explain)) {
            ShowToast.showToast(this, "说明不能为空");
            return;
        }
        // A missing latitude or longitude blocks submit until the map picker has been used.
        if (!TextTools.isNull(longitude) || !TextTools.isNull(latitude)) {
            ShowToast.showToast(this, "请拾取坐标");
            return;
        }
        if (party_pay_type==2) {
            money=party_creat_pay_aa_et.getText().toString().trim();
            if (TextTools.isNull(money)) {
                creatPartyHttp(title, time, address, invite, explain, longitude, latitude);
            }else {
                ShowToast.showToast(this,"请输入人均消费金额");
            }
        }else {
            creatPartyHttp(title, time, address, invite, explain, longitude, latitude);
        }

    }

    /**
     * One URL serves create and edit; adding "playid" below makes the request an edit of that
     * party.
     */
    private void creatPartyHttp(String title, String time, String address, String invite, String explain, String longitude, String latitude) {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText("请稍候...");
            RequestParams params = new RequestParams(JuMaiData.PRATY_ADD_MODIFY_URL);
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            // playid is sent only when partyDTO has an id. After a successful save partyDTO is the
            // returned party, so a second submit updates the same party.
            if (TextTools.isNull(partyDTO) && TextTools.isNull(partyDTO.getId())) {
                params.addBodyParameter("playid", partyDTO.getId());
            }
            params.addBodyParameter("title", title);
            params.addBodyParameter("zhuti", String.valueOf(party_type));
            // The time field holds minutes only; ":00" supplies the seconds.
            params.addBodyParameter("date", time+":00");
            params.addBodyParameter("address", address);
            params.addBodyParameter("number", invite);//人数
            params.addBodyParameter("playmoney", String.valueOf(party_pay_type));
            if (party_pay_type==2){
                params.addBodyParameter("money",money);
            }
            params.addBodyParameter("info", explain);
            params.addBodyParameter("longitude", longitude);
            params.addBodyParameter("latitude", latitude);
            params.addBodyParameter("cityid", addressDTO_2.getId());
            params.addBodyParameter("type", String.valueOf(type));//1.公开 2.不公开
            // circleid is sent only for a selected circle that has an id.
            if (TextTools.isNull(circleDTO) && TextTools.isNull(circleDTO.getId())) {
                params.addBodyParameter("circleid", circleDTO.getId());
            }
            if (cooperationAddressDTO != null) {
                params.addBodyParameter("is_cooperation", "1");
                params.addBodyParameter("venue_id", cooperationAddressDTO.getVenue_id());
            }
            // Each image is sent as a file field in listUri order, so three images become pic1,
            // pic2 and pic3. getRealFilePath turns each Uri into a filesystem path.
            if (TextTools.isNull(listUri) && listUri.size() > 0) {
                int size = listUri.size();
                for (int i = 0; i < size; i++) {
                    params.addBodyParameter("pic" + (i + 1), new File(getRealFilePath(listUri.get(i))));
                }
            }
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String string) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // An empty body and a failed parse both show "服务器返回为空".
                    if (TextTools.isNull(string)) {
                        JsonOneObjectDTO<PartyDTO> dto = JsonUtils.getPartyDTO(string);
                        if (TextTools.isNull(dto)) {
                            // The server message is shown whatever the code; the follow-up steps
                            // run only for code 200.
                            ShowToast.showToast(PartyCreat5Activity.this, dto.getMsg());
                            if (dto.getCode() == 200) {
                                MyPutPartyFragment.isChannel=true;
                                // Closes the party detail screen if it is open, through its static
                                // accessor.
                                if (MyPutPartyInfoActivity.getActivity() != null) {
                                    MyPutPartyInfoActivity.getActivity().finish();
                                }
                                partyDTO = dto.getResult();//再次保存时修改同一个活动
                                // The response may fill only one of id and playid; each is copied
                                // to the other so later submits and the preview URL have both.
                                if (partyDTO.getPlayid() == null) {
                                    partyDTO.setPlayid(partyDTO.getId());
                                }
                                if (partyDTO.getId() == null) {
                                    partyDTO.setId(partyDTO.getPlayid());
                                }
                                // The preview URL is url, or play_url when url is null, plus
                                // "?id=" playid and "&uid=" the user's uid. The whole DTO goes as
                                // the "partyPreviewUrl" extra.
                                partyDTO.setUrl((partyDTO.getUrl() != null ? partyDTO.getUrl() : partyDTO.getPlay_url()) + "?id=" + partyDTO.getPlayid() + "&uid=" + userInfoDTO.getUid());
                                startActivity(new Intent(PartyCreat5Activity.this, PreviewActivity.class).putExtra("partyPreviewUrl", partyDTO));
                            }
                        } else {
                            ShowToast.showToast(PartyCreat5Activity.this, "服务器返回为空");
                        }
                    } else {
                        ShowToast.showToast(PartyCreat5Activity.this, "服务器返回为空");
                    }
                }

                @Override
                public void callFinishBack() {

                }

                @Override
                public void callCancelBack() {
                    // Cancel and error both dismiss the dialog and show the same message.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(PartyCreat5Activity.this, "连接服务器失败");
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(PartyCreat5Activity.this, "连接服务器失败");
                }
            });
        } else {
            ShowToast.showToast(this, "当前网络不可用，请检查网络");
        }
    }

    private void getAddressBusData(final View view, final int type) {
        // When SplashActivity.addressDTOs is absent, it is fetched first and the popup opens from
        // the response. When present, the popup opens at once.
        if (!TextTools.isNull(SplashActivity.addressDTOs)) {
            if (NetWrokCheck.isCheck(this)) {
                RequestParams params = new RequestParams("http://app.partyhost.example/api5.php/User/get_addresbus.html");
                Xutils.Post(params, new Xutils.HttpCallBack() {
                    @Override
                    public void callSuccessBack(String string) {
                        if (TextTools.isNull(string)) {
                            JsonOneObjectDTO<AddressBussDTO> dto = JsonUtils.getAddressBussDTO(string);
                            if (TextTools.isNull(dto)) {
                                // A code other than 200, or an empty body, shows nothing and opens
                                // no popup.
                                if (dto.getCode() == 200) {
                                    SplashActivity.addressDTOs = dto.getResult().getAddress();
                                    // The same response also replaces SplashActivity.industryDTOs.
                                    SplashActivity.industryDTOs = dto.getResult().getBus();
                                    // The popup is skipped if the activity is closing by the time
                                    // the response arrives.
                                    if (!isFinishing()) showPopWindow(view, type);
                                }
                            } else {
                                ShowToast.showToast(PartyCreat5Activity.this, "服务器返回为空");
                            }
                        }
                    }

                    @Override
                    public void callFinishBack() {
                    }

                    @Override
                    public void callCancelBack() {
                        ShowToast.showToast(PartyCreat5Activity.this, "连接服务器失败，请重试");
                    }

                    @Override
                    public void callErrorBack() {
                        ShowToast.showToast(PartyCreat5Activity.this, "连接服务器失败，请重试");
                    }
                });
            } else {
                ShowToast.showToast(this, "当前网络不可用，请检查网络");
            }
        } else {
            showPopWindow(view, type);
        }
    }

    private void showPopWindow(View view, final int type) {
        PopupWindowListView listView = new PopupWindowListView(this);
        // Only ADDRESS is handled; any other type builds the list but shows nothing.
        switch (type) {
            case ADDRESS://显示城市
                if (TextTools.isNull(SplashActivity.addressDTOs)) {
                    for (AddressDTO dto : SplashActivity.addressDTOs) {
                        // The popup lists the top-level address entries; a tap stores the tapped
                        // id and title as the chosen city.
                        listView.addAction(new PopupItem(dto));
                    }
                }
                listView.setItemOnClickListener(new PopupWindowListView.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(String title, int position, String id) {
                        if (addressDTO_2 == null) {
                            addressDTO_2 = new AddressDTO_2();
                        }
                        addressDTO_2.setId(id);
                        addressDTO_2.setName(title);
                        party_creat_address_city_tv.setText(title);
                    }

                    @Override
                    public void onItemClick(String title) {

                    }
                });
                // The popup is anchored to the view that was tapped.
                listView.showPopDownLeft(view);
                break;
        }
    }

    /**
     * Rebuilds the strip from listUri each time: one tile per image, which asks before deleting,
     * then an add tile while there are fewer than 5. The tile side is (MainFragment.width - 100) /
     * 3 - 4; with width 1080 that is 980 / 3 = 326 in integer division, minus 4 = 322.
     */
    void setDateDialogFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        party_creat_flowlay.removeAllViews();
        if (listUri != null) {
            for (final Uri uri : listUri) {
                LogUtils.i("   uri=" + uri.toString());
                final ImageView item_bg_image_iv = (ImageView) mInflater.inflate(R.layout.item_add_bus_com, party_creat_flowlay, false);
                item_bg_image_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, (MainFragment.width - 100) / 3 - 4));
                item_bg_image_iv.setPadding(4, 4, 4, 4);
                item_bg_image_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                item_bg_image_iv.setImageURI(uri);
                party_creat_flowlay.addView(item_bg_image_iv);
                item_bg_image_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        deleteDialog = new ExitDialog(PartyCreat5Activity.this, new DialogInterfaceCallBack() {
                            @Override
                            public void setSureCallBack(Object obj) {
                                // Removing the Uri and rebuilding keeps the strip and listUri in
                                // step; the picture file itself is not deleted.
                                listUri.remove(uri);
                                party_creat_flowlay.removeView(v);
                                setDateDialogFlowLayout();
                            }

                            @Override
                            public void setCancleCallBack() {

                            }
                        });
                        deleteDialog.show();
                        deleteDialog.setTitleText("是否删除该图片");
                    }
                });
            }
            // At 5 images the add tile is left out, which caps uploads at pic5.
            if (listUri.size() < 5) {
                party_creat_add_iv = new ImageView(PartyCreat5Activity.this);
                party_creat_add_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, (MainFragment.width - 100) / 3 - 4));
                party_creat_add_iv.setPadding(4, 4, 4, 4);
                party_creat_add_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                party_creat_add_iv.setImageResource(R.drawable.iv_add_image);
                party_creat_flowlay.addView(party_creat_add_iv);
                party_creat_add_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headChannelDialog = new HeadChannelDialog(PartyCreat5Activity.this, new HeadChannelDialog.HeadChannelListent() {
                            @Override
                            public void setCameraBack() {
                                // With external storage mounted, the camera writes the full photo
                                // to listPath. Otherwise no output Uri is given, and the camera
                                // returns a thumbnail bitmap in the result's "data" extra.
                                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    listPath = setAddPicName();
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, listPath);
                                }
                                startActivityForResult(i, FL_PHOTO_REQUEST_TAKEPHOTO);
                            }

                            @Override
                            public void setAlbumBack() {

                                // The crop's output name is reserved now; the gallery result is
                                // cropped into it.
                                listPath = setAddPicName();
                                Intent intent = new Intent("android.intent.action.PICK",
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, FL_PHOTO_REQUEST_GALLERY);

                            }
                        });
                        headChannelDialog.show();
                        headChannelDialog.setTitleText("上传图片");
                    }
                });
            }
        } else {
            // The same add tile, built when listUri is null.
            party_creat_add_iv = new ImageView(PartyCreat5Activity.this);
            party_creat_add_iv.setLayoutParams(new ViewGroup.MarginLayoutParams((MainFragment.width - 100) / 3 - 4, (MainFragment.width - 100) / 3 - 4));
            party_creat_add_iv.setPadding(4, 4, 4, 4);
            party_creat_add_iv.setScaleType(ImageView.ScaleType.FIT_XY);
            party_creat_add_iv.setImageResource(R.drawable.iv_add_image);
            party_creat_flowlay.addView(party_creat_add_iv);
            party_creat_add_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headChannelDialog = new HeadChannelDialog(PartyCreat5Activity.this, new HeadChannelDialog.HeadChannelListent() {
                        @Override
                        public void setCameraBack() {
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                listPath = setAddPicName();
                                i.putExtra(MediaStore.EXTRA_OUTPUT, listPath);
                            }
                            startActivityForResult(i, FL_PHOTO_REQUEST_TAKEPHOTO);
                        }

                        @Override
                        public void setAlbumBack() {

                            listPath = setAddPicName();
                            Intent intent = new Intent("android.intent.action.PICK",
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, FL_PHOTO_REQUEST_GALLERY);

                        }
                    });
                    headChannelDialog.show();
                    headChannelDialog.setTitleText("上传图片");
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the map picker, and EXPLAIN and VENUE accept only result codes 1 and 2. The
        // photo codes chain camera or gallery, then crop, then listUri; only the crop result adds
        // an image.
        switch (requestCode) {
            case 0:
                if (TextTools.isNull(data)) {
                    // Missing extras default to 0, stored as the string "0.0".
                    latitude = String.valueOf(data.getDoubleExtra("latitude", 0));
                    longitude = String.valueOf(data.getDoubleExtra("longitude", 0));
                    party_creat_jw_tv.setText("已选");
                }
                break;
            case EXPLAIN:
                if (resultCode == 1 && data != null) {
                    setContent(data.getStringExtra("content"));
                }
                break;
            case VENUE:
                if (resultCode == 2 && data != null) {
                    cooperationAddressDTO = (CooperationAddressDTO) data.getSerializableExtra("cooperationAddressDTO");
                    // The venue's address is copied into the address field, where it can still be
                    // edited.
                    party_creat_venue_tv.setText(cooperationAddressDTO.getVenue_name());
                    party_creat_address_et.setText(cooperationAddressDTO.getVenue_address());
                }
                break;
            case FL_PHOTO_REQUEST_TAKEPHOTO://相机调用
                if (resultCode == RESULT_OK) {
                    if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
                        // listUri has not changed since the camera started, so setAddPicName
                        // returns the same Uri the camera wrote. The crop reads and writes that
                        // one file.
                        listPath = setAddPicName();
                        startPhotoZoom_line(listPath, FL_PHOTO_REQUEST_CUT, listPath);
                    } else {
                        // Without storage, the thumbnail is saved to the media store and the
                        // gallery is opened so the user picks it. That result then takes the
                        // gallery path below.
                        if (TextTools.isNull(data)) {
                            MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                            listPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Intent intent = new Intent("android.intent.action.PICK", listPath);
                            startActivityForResult(intent, FL_PHOTO_REQUEST_GALLERY);
                        }

                    }
                }
                break;
            case FL_PHOTO_REQUEST_GALLERY://相册调用
                // 调用相册返回
                if (data != null) {
                    // listPath is normally set when the album opens; these branches cover it being
                    // null.
                    if (listPath == null) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            listPath = setAddPicName();


                        } else {
                            MediaStore.Images.Media.insertImage(getContentResolver(), (Bitmap) data.getExtras().get("data"), "title", "description");
                            listPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                        }
                    }
                    // The crop source is the picked image and its output is listPath.
                    startPhotoZoom_line(data.getData(), FL_PHOTO_REQUEST_CUT, listPath);
                }
                break;
            case FL_PHOTO_REQUEST_CUT://图片裁剪
                if (data != null) {

                    // listPath is added only when the crop answers with an intent carrying extras;
                    // otherwise no image is added.
                    if (data.getExtras() != null) {
                        listUri.add(listPath);
                        setDateDialogFlowLayout();

                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片名称 按图片数量命名
     */
    private String getPhotoFileName() {
        // The next file is named after the current count: with two images it is "party2.png". The
        // second branch covers listUri being null.
        return TextTools.isNull(listUri) ? "party" + listUri.size() + ".png" : "party" + 0 + ".png";
    }

    /**
     * Asks a crop activity to write a PNG to uriOut instead of returning a bitmap ("return-data"
     * false). The result is then read from the file uriOut names.
     */
    private void startPhotoZoom_line(Uri uri, int reqWhat, Uri uriOut) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        //返回数据
        intent.putExtra("return-data", false);
        //输出文件位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOut);
        //输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        //关闭脸部识别
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, reqWhat);
    }

    void fileCreate() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Every name from setAddPicName and getPhotoFileName lives in this folder.
            File f = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures");
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /**
     * Turns a Uri into a filesystem path for upload. File Uris and Uris without a scheme use their
     * path, and content Uris read the media store DATA column of the first row. Any other scheme,
     * an empty cursor or a missing column gives null. Uris built with Uri.fromFile, as in
     * setAddPicName, take the file branch.
     */
    public String getRealFilePath(Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null)
                data = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                data = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    // The cursor is closed whether or not a row was read.
                    cursor.close();
                }
            }
        }
        return data;
    }

    void downLoadPic(List<String> listString) {

        for (int i = 0; i < listString.size(); i++) {
            File f = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", "add" + i + ".png");
            listUri.add(Uri.fromFile(f));
            Xutils.DownLoad(listString.get(i), f.getPath(), new DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    setDateDialogFlowLayout();
                }

            });
        }
    }

    /**
     * Starts from getPhotoFileName's count-based name. If listUri already holds it, party0 to
     * party4 are scanned and the last name not in listUri wins. For example, listUri =
     * [party1.png] gives party1, which is taken, and the scan ends on party4. If none of the five
     * is free, the taken name is returned.
     */
    private Uri setAddPicName() {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures",
                this.getPhotoFileName()));
        int count = listUri.size();
        for (Uri u : listUri) {
            if (u.equals(uri)) {
                for (int i = 0; i < 5; i++) {
                    Uri uri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures",
                            "party" + i + ".png"));
                    boolean isHave = false;
                    for (Uri u2 : listUri) {
                        if (uri2.equals(u2)) {
                            isHave = true;
                        }
                    }
                    if (!isHave) {
                        uri = uri2;
                    }
                }


            }
        }
        return uri;
    }

    /**
     * Fetches the user's circles with uid and pwd and shows the dialog while waiting. A missing
     * result list leaves listCircleDTO and the tags as they were.
     */
    void getCircleMyAll() {
        if (NetWrokCheck.isCheck(this)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            loadingDialog.setText(getResources().getString(R.string.please_wait_str));
            RequestParams params = new RequestParams("https://app.partyhost.example/api5.php/Circle/get_circlelist.html");
            params.addBodyParameter("uid", userInfoDTO.getUid());
            params.addBodyParameter("pwd", userInfoDTO.getPwd());
            Xutils.Post(params, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String string) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (TextTools.isNull(string)) {
                        JsonOneListObjectDTO<CircleDTO> dto = JsonUtils.getCircleList(string);
                        // A body that does not parse shows the JSON error; an empty body shows the
                        // server-data error.
                        if (TextTools.isNull(dto)) {
                            if (TextTools.isNull(dto.getResult())) {
                                listCircleDTO = dto.getResult();
                                setCircleMyFlowLayout();
                            }
                        } else {
                            ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_json_str));
                        }
                    } else {
                        ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_data_str));
                    }
                }

                @Override
                public void callFinishBack() {

                }

                @Override
                public void callCancelBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
                }

                @Override
                public void callErrorBack() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ShowToast.showToast(PartyCreat5Activity.this, getResources().getString(R.string.fail_server_connect_str));
                }
            });
        } else {
            ShowToast.showToast(this, getResources().getString(R.string.fail_network_str));
        }
    }

    /**
     * Rebuilds one tag per circle. The tag whose id equals the selected circleDTO's id is drawn
     * blue with white text. Tapping a tag selects that circle and rebuilds, so only one tag is
     * highlighted; tapping it again keeps it selected.
     */
    void setCircleMyFlowLayout() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        party_creat_circle_my_fl.removeAllViews();
        if (listCircleDTO != null) {
            for (final CircleDTO circleDTO : listCircleDTO) {
                TextView item_tv = (TextView) mInflater.inflate(R.layout.item_text_tag_white, party_creat_circle_my_fl, false);
                item_tv.setText(circleDTO.getTitle());
                // The loop variable shadows the field, so this.circleDTO here is the current
                // selection.
                if (TextTools.isNull(this.circleDTO) && TextTools.isNull(this.circleDTO.getId())) {
                    if (this.circleDTO.getId().equals(circleDTO.getId())) {
                        item_tv.setBackgroundResource(R.drawable.bg_text_blue_normal);
                        item_tv.setTextColor(getResources().getColor(R.color.white));
                    }
                }
                party_creat_circle_my_fl.addView(item_tv);
                item_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Qualified with the outer instance because the loop variable named
                        // circleDTO shadows the field.
                        PartyCreat5Activity.this.circleDTO = circleDTO;
                        setCircleMyFlowLayout();
                    }
                });
            }
        }
    }
}
