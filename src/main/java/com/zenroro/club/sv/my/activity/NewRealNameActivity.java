/*
 * Drives a real-name verification screen whose layout is picked by a RealNameState value applied
 * through setPageState. On start it queries the server for stored verification data. Depending on
 * the reply it shows those details read-only, an in-review notice, or a prompt to start liveness
 * detection. A non-empty token from the liveness screen leads to a form submitted with that token.
 * A missing token, or choosing manual approval after a rejected check, leads to a form that also
 * needs front and back ID photos. Those photos are compressed to byte arrays and uploaded through
 * UploadManager2, and a Handler counts the accepted replies before the text fields are submitted.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.RealNameResponse;
import com.zenroro.club.sv.bean.http.UserCenterResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.activity.AreaCodeActivity;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;

import io.valuesfeng.picker.engine.ImageLoaderEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新版本实名认证界面
 */
public class NewRealNameActivity extends BaseActivity implements View.OnClickListener, UploadManager2.UploadListener {

    /**
     * Title of the top bar, given a fixed caption in initView.
     */
    private TextView top_title;
    /**
     * Back arrow container; its visibility follows isBackAllowed on every setPageState call, and a
     * click on it goes through onBackPressed.
     */
    private RelativeLayout top_back;

    /**
     * Wraps the whole form; hidden in the default, in-review and hint states, so the individual
     * rows need not be hidden there.
     */
    private ScrollView scroll_view;
    /**提示语布局*/
    private RelativeLayout rl_realname_tips_menu;

    /**区号布局*/
    private LinearLayout ll_area_code;

    /**
     * Shows the area name returned by AreaCodeActivity.
     */
    private TextView tv_area_code_text1;
    /**
     * Holds the area code wrapped in parentheses, for example "(86)"; submitRealName strips the
     * first and last characters to send "86".
     */
    private TextView tv_area_code_text2;

    private LinearLayout ll_phone;
    /**
     * Phone input; like the name and ID inputs it is made non-focusable in the read-only info
     * state and focusable again by every other setPageState call.
     */
    private EditText et_phone;

    /**用户姓名*/
    private LinearLayout ll_name;
    private EditText et_name;

    /**用户身份证*/
    private LinearLayout ll_code_id;
    private EditText et_code_id;

    /**用户身份证明*/
    private RelativeLayout rl_hold_idtitle;
    /**
     * Container of the two ID photo views, shown only in the manual-review state.
     */
    private LinearLayout ll_hold_menu;
    /*正面照*/
    private ImageView iv_hold_img;
    /*上传反面照*/
    private ImageView iv_hold_img_siz;

    /**
     * Main form button: in authType it sends the liveness token, in pCommitType it starts the
     * photo upload chain.
     */
    private TextView btn_realname_to_auth;

    /**审核中*/
    private LinearLayout ll_hint;
    /**
     * Notice text for the in-review and hint states; in review it shows reviewMessage.
     */
    private TextView tv_hint;

    /**
     * Button under the notice: re-queries the server in the in-review state, starts liveness
     * detection in the hint state, and does nothing in any other state.
     */
    private TextView btn_to_auth;

    /**
     * Read from the "isBack" extra, default true. When false, the back arrow is hidden and the
     * back key needs a double press to exit the app. The read-only info state sets it to true.
     */
    private boolean isBackAllowed;
    /**
     * Read from the "toHome" extra, default false; when true, a permitted back press also starts
     * HomeActivity before this screen closes.
     */
    private boolean returnToHome;

    /**
     * 用户信息呈现状态
     */
    private enum RealNameState {
        defaultType, //初始状态
        /**
         * Reached when the liveness screen returned a non-empty token; the form is editable and
         * posts to the face-verify endpoint.
         */
        authType, //显示认证信息状态
        showInfoType,  //显示个人信息状态
        /**
         * Reached when liveness returned no token or the user chose manual approval; the form adds
         * the two ID photo slots.
         */
        pCommitType,    //显示人工提交类型
        /**
         * Server replied -3: the notice shows reviewMessage and the button re-queries the status.
         */
        inReviewType,
        /**
         * No stored verification data: the notice invites the user to start liveness detection.
         */
        hintType
    }

    /**
     * 当前页面状态
     */
    private RealNameState pageState;

    /**上次点击返回键的时间*/
    private long lastBackPressTime = 0;

    /**
     * Token from the liveness screen's result, passed unchanged to verifyFace; it is assigned only
     * when non-empty.
     */
    private String faceToken;
    /**
     * Text for the in-review state; fetchVerifyInfo assigns it before switching state, because
     * setPageState copies it into tv_hint at once.
     */
    private String reviewMessage;

    /**重试、登陆提示对话框*/
    private CommonDialog loadingDialog;

    /**
     * Views are bound first because setPageState and the request callbacks touch them. The page
     * starts hidden, and the first server reply decides which state is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_real_name);
        initView();
        isBackAllowed = getIntent().getBooleanExtra("isBack", true);
        returnToHome = getIntent().getBooleanExtra("toHome", false);
        // The flags are read first, so this state already shows or hides the back arrow.
        setPageState(RealNameState.defaultType);
        refreshVerifyInfo();
    }

    /**
     * 处理双击退出
     */
    private void handleDoubleBackExit() {
        // Two presses within 2000 ms exit. For example, presses at 10000 ms and 11500 ms exit,
        // while at 10000 and 12500 the second press only shows the toast again and records its
        // time. Because lastBackPressTime starts at 0, the first press always shows the toast. An
        // exit finishes every stacked activity and then ends the process with System.exit.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime > 2 * 1000) {
            CommonUtil.showToast(this, getString(R.string.exit_app_toast));
            lastBackPressTime = currentTime;
        } else {
            ActivityStack.finishAllActivities();
            System.exit(0);
        }
    }



    /**
     * Handles every view registered as clickable in initView. The submit button validates phone,
     * name and ID in that order and stops at the first failure, which shows its own toast. Which
     * request follows depends on pageState; in any other state the click does nothing after
     * validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back: onBackPressed(); break; //返回键
            case R.id.ll_area_code: startActivityForResult(new Intent(this, AreaCodeActivity.class), 100); break; //选择国家区号
            case R.id.btn_realname_to_auth:
                if (!validatePhone()) {
                    return;
                }
                if (!validateName()) {
                    return;
                }
                if (!validateIdCard()) {
                    return;
                }

                // authType is set only after the liveness screen returned a token, so faceToken is
                // filled here.
                if (pageState == RealNameState.authType) { //直接点击提交
                    verifyFace(faceToken);
                } else if (pageState == RealNameState.pCommitType) { //提交用户人工审核
                    // Both photo byte arrays must be present and non-empty before manual
                    // submission; only compressAndShowImage fills them.
                    if (frontImageBytes == null || frontImageBytes.length <= 0 || backImageBytes == null || backImageBytes.length <= 0) {
                        CommonUtil.showToast(getApplicationContext(), "身份证照正反面都必须上传哦!");
                        return;
                    }
                    //验证成功提交人工处理
                    submitIdCardPhotos();
                }
                break;
            case R.id.btn_to_auth: //直接进入实名认证
                // In review, the query runs with isError true, so a reply without data is reported
                // as a failed review.
                if (pageState == RealNameState.inReviewType) {
                    fetchVerifyInfo(true);
                } else if (pageState == RealNameState.hintType) {
                    startFaceDetect();
                }
                break;
            case R.id.iv_hold_img: //点击普通照片认证
                // The slot is stored before the picker opens, so compressAndShowImage, which runs
                // later from onActivityResult, knows whether the picked image is the front (1) or
                // back (2) side.
                currentImageSlot = 1;
                AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        openImagePicker();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        try {
                            // A denied storage permission shows the library's settings dialog; any
                            // exception while showing it is swallowed and the screen stays as it
                            // was.
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(NewRealNameActivity.this, requestCode).show();
                        } catch (Exception e) {
                        }
                    }
                });
                andPermissionCheck.checkPermission(this,
                        100, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
            case R.id.iv_hold_img_siz:
                // Back side of the card; the rest mirrors the front-photo branch.
                currentImageSlot = 2;
                AndPermissionCheck andPermissionCheck1 = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        openImagePicker();
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        try {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(NewRealNameActivity.this, requestCode).show();
                        } catch (Exception e) {
                        }
                    }
                });
                andPermissionCheck1.checkPermission(this,
                        100, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            default: break;
        }
    }

    /**
     * With isBackAllowed the activity closes normally, opening HomeActivity first when
     * returnToHome is set. Without it, the press goes to the double-press exit logic.
     */
    @Override
    public void onBackPressed() {
        if (isBackAllowed) {
            if (returnToHome) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            super.onBackPressed();
        } else {
            handleDoubleBackExit();
        }
    }

    /**
     * 手机号码验证
     * @return
     */
    private boolean validatePhone() {
        // Only emptiness after trimming is checked; any non-blank text passes, whatever its length
        // or characters.
        String phoneno = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneno)) {
            CommonUtil.showToast(getApplicationContext(), "请输入正确手机号");
            return false;
        }
        return true;
    }

    /**
     * 姓名验证
     * @return
     */
    private boolean validateName() {
        // Same rule as validatePhone: a trimmed, non-empty name passes.
        String name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtil.showToast(getApplicationContext(), "请输入正确姓名");
            return false;
        }
        return true;
    }

    /**
     * 身份证验证
     * @return
     */
    private boolean validateIdCard() {
        // Like the other fields this text is trimmed, and only its length is checked (15 or
        // 18), not its characters.
        String idCard = et_code_id.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            CommonUtil.showToast(getApplicationContext(), "请输入正确的身份证");
            return false;
        }
        // Example: a 17-character entry fails here, while any 18 characters pass.
        if (!(idCard.length() == 18 || idCard.length() == 15)) {
            CommonUtil.showToast(getApplicationContext(), "请输入正确的身份证");
            return false;
        }

        return true;
    }

    /**
     * 选择图片
     */
    public void openImagePicker() {
        // Opens the picker limited to one image, with camera capture allowed; the result comes
        // back in onActivityResult under pickerRequestCode.
        io.valuesfeng.picker.Picker builder = io.valuesfeng.picker.Picker.from(this);
        builder.count(1);
        builder.enableCamera(true);
        builder.setEngine(new ImageLoaderEngine());
        builder.forResult(pickerRequestCode);
    }

    /**
     * 展示图片
     * @param path
     */
    public void compressAndShowImage(String path) {
        //压缩图片
        Bitmap compressBitmap = decodeSampledBitmap(path);
        // A null bitmap, such as from a file that cannot be decoded, leaves the slot's bytes and
        // image view as they were.
        if (compressBitmap == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 70; these bytes, not the original file, are what is later
        // uploaded and shown.
        compressBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);

        // Any slot value other than 1 is treated as the back side.
        if (currentImageSlot == 1) {
            //赋值压缩后的图片字节数组
            frontImageBytes = baos.toByteArray();
            //显示图片到 iv_hold_img 上
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(frontImageBytes);
            // The view is filled from the same in-memory bytes that will be uploaded, so the
            // preview matches the upload.
            requestBuilder.apply(new RequestOptions().placeholder(0).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(iv_hold_img);
        } else {
            //赋值压缩后的图片字节数组
            backImageBytes = baos.toByteArray();
            //显示图片到 iv_hold_img_siz 上
            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(backImageBytes);
            requestBuilder.apply(new RequestOptions().placeholder(0).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.into(iv_hold_img_siz);
        }
    }

    /**
     * 图片压缩
     * @param imagePath
     * @return
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        // Targets about 480 by 800. A first pass with inJustDecodeBounds reads only the image
        // size. The sample size is computed from it, and the second pass decodes the pixels at
        // that reduced size.
        final int sampleHeight = 800;
        final int sampleWidth = 480;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, sampleWidth, sampleHeight);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded; compressAndShowImage checks for that.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    /**
     * 计算压缩比
     * @param options
     * @param resWidth
     * @param resHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int resWidth, int resHeight) {
        // Returns 1 when the image fits within the target. Otherwise it returns the smaller of the
        // rounded height and width ratios, so the side needing less reduction sets the factor.
        // Example: 3000 wide by 4000 high gives round(4000/800)=5 and
        // round(3000/480)=round(6.25)=6, so 5. BitmapFactory rounds that down to a power of two,
        // so the decode is at 1/4. A 500 by 1000 image gives ratios 1 and 1, so no reduction.
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        //进行压缩比计算
        int inSampleSize = 1;
        if (outHeight > resHeight || outWidth > resWidth) {
            final int heightRatio = Math.round((float) outHeight / (float) resHeight);
            final int widthRatio = Math.round((float) outWidth / (float) resWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 提交用户认证信息，人工提交类型与其它类型使用不同的接口
     */
    public void submitRealName() {
        // Sends the trimmed form fields together with the login parameters. In the code here it is
        // called only from handleFaceResult, once both photos are accepted and the page is in
        // pCommitType.
        loading();
        HashMap<String, String> map = CommonUtil.getLoginParams();
        map.put("phone", et_phone.getText().toString().trim());
        map.put("realname", et_name.getText().toString().trim());
        map.put("cardnum", et_code_id.getText().toString().trim());
        // Strips the surrounding parentheses written by onActivityResult, so "(86)" becomes "86";
        // the text must have at least two characters for this substring.
        map.put("area_code", tv_area_code_text2.getText().toString().substring(1, tv_area_code_text2.getText().toString().length() - 1));

        // handleFaceResult sets idStatusFlag before calling here, so on that path IDstats is "-1".
        if (idStatusFlag) //证件照已上传
            map.put("IDstats", "-1");
        else
            map.put("IDstats", "0");

        RequestParams params = new RequestParams(map);
        String url = "";
        if (pageState == RealNameState.pCommitType) {
            //人工验证url
            url = ServerConfig.getUrl("/account/realname_artificial_verify");
        } else {
            //芝麻分验证
            url = ServerConfig.getUrl("/account/realname_zhima_verify");
        }
        HttpRequestHelper.post(url,params,new JsonResponseHandler(HttpBaseResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                dismissProgerssDialog();
                super.onFailure(e);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                // On success the page is re-queried rather than updated locally, so the server
                // reply decides between stored info, the in-review notice and the hint.
                if (response.getResult() == 1) {
                    //认证成功
                    CommonUtil.showToastWithAppContext(response.getMsg());
                    refreshVerifyInfo();
                } else {
                    //认证未通过
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }
        });
    }

    /**
     * 设置页面状态
     * @param status 状态参数
     */
    private void setPageState(RealNameState status) {
        // Every call first restores the shared defaults: editable inputs, hidden notice, and the
        // back arrow set by isBackAllowed. It then applies the chosen state, so no state inherits
        // another's focus or notice settings. The notice states and defaultType leave the
        // individual rows alone, because hiding the scroll view covers them.
        pageState = status;

        et_phone.setFocusable(true);
        et_name.setFocusable(true);
        et_code_id.setFocusable(true);
        ll_hint.setVisibility(View.GONE);

        if (isBackAllowed){
            top_back.setVisibility(View.VISIBLE);
        } else {
            top_back.setVisibility(View.GONE);
        }

        if (status == RealNameState.defaultType) {
            //默认状态设置为不可见模式，先请求后台数据再设置
            scroll_view.setVisibility(View.GONE);

        } else if (status == RealNameState.authType) {
            //显示认证信息状态
            scroll_view.setVisibility(View.VISIBLE);
            rl_realname_tips_menu.setVisibility(View.VISIBLE);
            ll_area_code.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.VISIBLE);
            ll_name.setVisibility(View.VISIBLE);
            ll_code_id.setVisibility(View.VISIBLE);
            rl_hold_idtitle.setVisibility(View.GONE);
            ll_hold_menu.setVisibility(View.GONE);
            btn_realname_to_auth.setVisibility(View.VISIBLE);
            btn_realname_to_auth.setText("提交");

        }  else if (status == RealNameState.showInfoType) {
            //显示个人认证信息，不能修改任何文本信息
            scroll_view.setVisibility(View.VISIBLE);
            rl_realname_tips_menu.setVisibility(View.GONE); //隐藏提示语
            ll_area_code.setVisibility(View.GONE);
            ll_phone.setVisibility(View.VISIBLE);
            ll_name.setVisibility(View.VISIBLE);
            ll_code_id.setVisibility(View.VISIBLE);
            rl_hold_idtitle.setVisibility(View.GONE);
            ll_hold_menu.setVisibility(View.GONE);
            btn_realname_to_auth.setVisibility(View.GONE);

            //输入框设置焦点不能更改
            et_phone.setFocusable(false);
            et_name.setFocusable(false);
            et_code_id.setFocusable(false);

            top_back.setVisibility(View.VISIBLE);
            // Viewing stored info always permits back navigation, overriding the intent flag for
            // the rest of this activity's life.
            isBackAllowed = true;

        } else if (status == RealNameState.pCommitType) {
            //进入人工审核状态
            scroll_view.setVisibility(View.VISIBLE);
            rl_realname_tips_menu.setVisibility(View.VISIBLE);
            ll_area_code.setVisibility(View.VISIBLE);
            ll_phone.setVisibility(View.VISIBLE);
            ll_name.setVisibility(View.VISIBLE);
            ll_code_id.setVisibility(View.VISIBLE);
            rl_hold_idtitle.setVisibility(View.VISIBLE);
            ll_hold_menu.setVisibility(View.VISIBLE);
            btn_realname_to_auth.setVisibility(View.VISIBLE);
            btn_realname_to_auth.setText("提交审核");

        } else if (status == RealNameState.inReviewType) {
            scroll_view.setVisibility(View.GONE);
            ll_hint.setVisibility(View.VISIBLE);
            tv_hint.setText(reviewMessage);
            btn_to_auth.setText("查询审核结果");
            btn_to_auth.setVisibility(View.VISIBLE);

        } else if (status == RealNameState.hintType) {
            scroll_view.setVisibility(View.GONE);
            ll_hint.setVisibility(View.VISIBLE);
            tv_hint.setText("3秒即可通过真人认证\n通过认证将会获得更高人气");
            btn_to_auth.setVisibility(View.VISIBLE);
            btn_to_auth.setText("立即认证");
        }
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // Binds every view and registers this activity as the click listener for the back arrow,
        // the area row, both photo views and both buttons, the ids that onClick switches on.
        top_title = findViewById(R.id.top_title);
        top_title.setText("实名认证");
        top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(this);

        scroll_view = findViewById(R.id.scroll_view);

        //提示语布局
        rl_realname_tips_menu = findViewById(R.id.rl_realname_tips_menu);


        //手机号布局
        ll_area_code = findViewById(R.id.ll_area_code);
        ll_area_code.setOnClickListener(this);
        ll_phone = findViewById(R.id.ll_phone);
        tv_area_code_text1 = findViewById(R.id.tv_area_code_text1);
        tv_area_code_text2 = findViewById(R.id.tv_area_code_text2);
        et_phone = findViewById(R.id.et_phone);

        //姓名布局
        ll_name = findViewById(R.id.ll_name);
        et_name = findViewById(R.id.et_name);

        //身份证布局
        ll_code_id = findViewById(R.id.ll_code_id);
        et_code_id = findViewById(R.id.et_code_id);

        //身份证照片布局
        rl_hold_idtitle = findViewById(R.id.rl_hold_idtitle);
        ll_hold_menu = findViewById(R.id.ll_hold_menu);
        iv_hold_img = findViewById(R.id.iv_hold_img);
        iv_hold_img.setOnClickListener(this);
        iv_hold_img_siz = findViewById(R.id.iv_hold_img_siz);
        iv_hold_img_siz.setOnClickListener(this);
        btn_realname_to_auth = findViewById(R.id.btn_realname_to_auth);
        tv_hint = findViewById(R.id.tv_hint);
        btn_realname_to_auth.setOnClickListener(this);

        //审核中
        ll_hint = findViewById(R.id.ll_hint);
        btn_to_auth = findViewById(R.id.btn_to_auth);
        btn_to_auth.setOnClickListener(this);
    }

    /**
     * 获取认证信息并设置UI,首先判断是否拥有认证信息...
     */
    public void fetchVerifyInfo(boolean isError) {
        // Queries stored verification data using only the login parameters. isError only adds a
        // rejection toast when no data comes back. The retry dialog shown on network failure
        // repeats the call with the same flag.
        loading();
        HashMap<String, String> map = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(map);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/verifyInfo_v2"),params,new JsonResponseHandler(RealNameResponse.class) {

            @Override
            public void onFailure(Throwable e) {
                CommonUtil.showToast(NewRealNameActivity.this,getString(R.string.fail_to_net));
                dismissProgerssDialog();
                //网络异常时回到初始状态
                setPageState(RealNameState.defaultType);
                final CommonDialog retryDialog = new CommonDialog(NewRealNameActivity.this);
                retryDialog.setMessage(getString(R.string.fail_to_net));
                retryDialog.setPositiveButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryDialog.dismiss();
                        fetchVerifyInfo(isError);
                    }
                });
                retryDialog.show();
            }
            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                // Result 1 with data shows it read-only. Result 1 without data, and any result
                // other than -3, fall through to the hint state below.
                if (response.getResult() == 1) {
                    RealNameResponse dataResponse = (RealNameResponse) response;
                    if (dataResponse.getData() != null) {
                        //有认证信息
                        String phone = dataResponse.getData().getPhone();
                        String realname = dataResponse.getData().getRealname();
                        String card_id = dataResponse.getData().getCard_num();
                        // The stored values are copied into the inputs, which showInfoType then
                        // makes non-focusable.
                        et_phone.setText(phone);
                        et_name.setText(realname);
                        et_code_id.setText(card_id);
                        //显示个人认证信息
                        setPageState(RealNameState.showInfoType);
                        return;
                    }
                } else if (response.getResult() == -3){
                    // Must be set before setPageState, which copies it into tv_hint.
                    reviewMessage = "实名认证已提交审核\n约需1个工作日，请耐心等待";
                    //后台返回状态码进入审核状态
                    setPageState(RealNameState.inReviewType);
                    CommonUtil.showToastWithAppContext("审核中，请耐心等待");
                    return;
                } else {
                    CommonUtil.showToast(NewRealNameActivity.this, response.getMsg());
                }
                // 未拿到认证信息也算认证失败
                if (isError) {
                    CommonUtil.showToastWithAppContext("审批未通过，请重新提交");
                }
                //没有拿到用户认证信息可直接进入选择认证方式
                setPageState(RealNameState.hintType);
            }
        });
    }

    /**
     * 刷新认证信息
     */
    public void refreshVerifyInfo() {
        // Used on start and after a successful submission; it passes false, so no rejection toast
        // is shown.
        fetchVerifyInfo(false);
    }


    /**
     * Results that are not RESULT_OK are ignored for all three request codes: 100 from the area
     * picker, 1001 from liveness detection and pickerRequestCode from the image picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            //选择国家区域后的回调
            String area = data.getStringExtra("area");
            // The code is stored in parentheses, which submitRealName relies on when it strips the
            // first and last characters.
            String area_code = data.getStringExtra("area_code");
            tv_area_code_text1.setText(area);
            tv_area_code_text2.setText("(" + area_code + ")");

        } else if (requestCode == 1001) {
            //活体检测返回的token值
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("token"))) {
                //获取token值显示->验证提交
                setPageState(RealNameState.authType);
                //赋值token字段
                faceToken = data.getStringExtra("token");
            } else {
                //失败可以提交人工审核
                setPageState(RealNameState.pCommitType);
            }
        } else if (requestCode == pickerRequestCode) {
            // Each returned image is compressed into the slot chosen before the picker opened; the
            // picker allows one image, so one slot is filled per pick.
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> photos = PicturePickerUtils.obtainResult(data);
                if (photos!=null && !photos.isEmpty()){
                    for (Uri photo : photos) {
                        String path = PicturePickerUtils.getPath(this, photo);
                        compressAndShowImage(path);
                    }
                }
            }
        }
    }

    /**已上传成功的证件数量计数*/
    private int uploadCounter = -1;

    /**证件照总字节*/
    private byte[] frontImageBytes; //正面照
    /**
     * Null until a back image is picked; replaced by each new pick for that side.
     */
    private byte[] backImageBytes;  //反面照
    /**
     * Set by the photo click handlers before the picker opens; read when the picked image returns.
     */
    private int currentImageSlot; //当前选择的图片 (1:正面照, 2:反面照)
    /**
     * Request code for the image picker, distinct from 100 and 1001 used for the other launched
     * screens.
     */
    private int pickerRequestCode = 10025; //抽取相册图片识别Code

    /**
     * 人工审核证件照上传
     */
    public void uploadIdCard(int position) {
        // Builds the form fields for one photo upload: login parameters, platform, version code,
        // and the side index under the key "postion" (0 front, 1 back). A new map is built per
        // call, so the two uploads do not share fields.
        HashMap<String, String> mHashMap = CommonUtil.getLoginParams();
        mHashMap.put("deviceSystemName", "android");
        mHashMap.put("version_code", "" + LoginManager.getInstance().getVersionCode());
        mHashMap.put("postion", "" + position);  //postion 0:正面照 1：反面照

        //上传身份证图片
        uploadIdCardPhoto(position, mHashMap);
    }

    /**证件照是否已上传成功*/
    private boolean idStatusFlag = false;
    /**
     * Created as an activity field, so its messages run on the thread that created the activity,
     * and the upload callbacks post here. what 1 starts both uploads, 2 carries a server reply,
     * and 4 carries progress.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //开始上传照片
                    uploadCounter = -1;
                    // The counter was just reset to -1, so two accepted replies bring it to 1, the
                    // value handleFaceResult waits for. Both uploads start back to back, without
                    // waiting for the first reply.
                    uploadIdCard(0);
                    uploadIdCard(1);
                    break;
                // This is posted by onUploadResult; its message text is parsed as the server
                // reply.
                case 2:
                    String showStr = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadManager2.getInstance().getElapsedTime() + "毫秒";
                    String result = (String) msg.obj;
                    handleFaceResult(result);
                    break;
                case 4:
                    //上传进度，未做展示
                    if (currentImageSlot == 1) {
                        int progress = msg.arg1;
                        int total = frontImageBytes.length;
                    } else {
                        int progress = msg.arg1;
                        int total = backImageBytes.length;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 开始上传图片
     */
    private void submitIdCardPhotos() {
        // Repeats the photo check from onClick before posting message 1; the uploads start when
        // the Handler processes that message.
        if (frontImageBytes == null || frontImageBytes.length <= 0 || backImageBytes == null || backImageBytes.length <= 0) {
            dismissProgerssDialog();
            CommonUtil.showToast(this, "上传失败,请重新上传");
            return;
        }

        try {
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    /**展示人工审核对话框*/
    private void showRetryDialog(String msg) {
        // Shown after a rejected face verification. While loadingDialog is visible this call does
        // nothing, so dialogs are never stacked. Retry reruns liveness detection, and the other
        // button switches to manual review, which adds the ID photo slots.
        if(loadingDialog!=null &&loadingDialog.isShowing()){
            return;
        }
        loadingDialog = new CommonDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.setPositiveButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                //识别失败继续发起
                startFaceDetect();
            }
        });
        loadingDialog.setNegativeButton("人工审批",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                //选择人工审批
                setPageState(RealNameState.pCommitType);
            }
        });

        loadingDialog.show();


    }

    /**登陆操作对话框*/
    private void showLoginDialog(String msg) {
        // Shares loadingDialog with showRetryDialog and likewise returns early while one is
        // visible. The dialog cannot be cancelled, so it can only be left through the login button
        // and onClickQuit.
        if(loadingDialog!=null &&loadingDialog.isShowing()){
            return;
        }

        loadingDialog = new CommonDialog(this);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(msg);
        loadingDialog.setPositiveButton("登陆",new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                NewRealNameActivity.this.onClickQuit();
            }
        });

        loadingDialog.show();
    }

    /**
     * 处理证件照上传的响应
     * @param result
     */
    protected void handleFaceResult(final String result) {
        // Parses each upload reply as a UserCenterResponse. Each result of 1 increments
        // uploadCounter from -1, so the second accepted reply makes it 1 and triggers the next
        // step. In pCommitType the text fields are then submitted; in any other state the screen
        // closes. A rejected reply, a null parse or malformed JSON dismisses progress and shows a
        // toast without retrying.
        LogUtil2.getInstance().debug(result);
        try {
            UserCenterResponse data = new Gson().fromJson(result, UserCenterResponse.class);
            if (data==null){
                dismissProgerssDialog();
                CommonUtil.showToast(this, getResources().getString(R.string.fail_to_net));
            }else if (data.getResult()==1){
                uploadCounter++;
                idStatusFlag = true;
                //证照上传完成->上传用户实名认证信息
                if (uploadCounter == 1) {
                    if (pageState == RealNameState.pCommitType) { //人工审核
                        //上传用户基本信息
                        submitRealName();
                    } else {
                        CommonUtil.showToast(this, "提交成功");
                        dismissProgerssDialog();
                        finish();
                    }
                }
            }else{
                dismissProgerssDialog();
                CommonUtil.showToast(this, data.getMsg());
            }
        }catch (JsonSyntaxException e) {
            dismissProgerssDialog();
            CommonUtil.showToast(this, "身份证上传失败，请重试");
        }
    }

    /**
     * 上传成功
     *
     * @param statuscode
     */
    @Override
    public void onUploadStatus(int statuscode) {
        // Forwards the status code to the Handler as message 3, with the code in arg1.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = statuscode;
        handler.sendMessage(msg);
    }

    /**
     * 上传结束（服务器返回的内容，失败时为错误信息）
     *
     * @param errorcode
     * @param msg
     */
    @Override
    public void onUploadResult(int errorcode, String msg) {
        // Dismisses progress, then forwards the reply text to the Handler as message 2, where
        // handleFaceResult parses it.
        dismissProgerssDialog();
        Message message = Message.obtain();
        message.what = 2;
        message.arg1 = errorcode;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * 上传进度
     *
     * @param percent
     */
    @Override
    public void onUploadProgress(int percent) {
        // Forwards the percentage to the Handler as message 4.
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = percent;
        handler.sendMessage(msg);
    }

    /** 证件照上传 **/
    private void uploadIdCardPhoto(int position, HashMap<String, String> map) {
        // Before each upload it registers this activity as the listener. It then sends the chosen
        // side's bytes as field "photo" to the ID upload endpoint, named by the current time in
        // milliseconds followed by the user id.
        if (map.size() <= 2 && frontImageBytes.length == 0 && backImageBytes.length == 0){
            CommonUtil.showToast(this, "未作任何修改！！！");
        }else{

            UploadManager2.getInstance().setUploadListener(NewRealNameActivity.this);
            if(position==0) { //上传证件正面照
                UploadManager2.getInstance().upload(
                        frontImageBytes,
                        System.currentTimeMillis() + String.valueOf(DeviceInfo.getInstance().getUid()),
                        "photo",
                        //后台取证件照的url
                        ServerConfig.getUrl("/account/uploadIDcard"),
                        map);

            } else if (position==1) { //上传证件反面照
                UploadManager2.getInstance().upload(
                        backImageBytes,
                        System.currentTimeMillis() + String.valueOf(DeviceInfo.getInstance().getUid()),
                        "photo",
                        //后台取证件照的url
                        ServerConfig.getUrl("/account/uploadIDcard"),
                        map);

            }
        }

    }

    /**
     * 提交用户信息进行人脸验证识别
     * @param face_token 人脸识别token值
     */
    private void verifyFace(String face_token) {
        // 调用接口
        Map<String, String> params = CommonUtil.getLoginParams();
        // Submits the trimmed form fields plus the liveness token. Result 1 opens HomeActivity and
        // closes this screen, and -2 asks the user to log in again. Any other result offers a
        // retry of liveness detection or manual review. A network failure only shows a toast and
        // keeps the form.
        params.put("phone",et_phone.getText().toString().trim());
        params.put("realname", et_name.getText().toString().trim());
        params.put("cardnum", et_code_id.getText().toString().trim());
        params.put("face_token", face_token); //活体检测返回的token值
        loading(true);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/realname_face_verify"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgerssDialog();
                        CommonUtil.showToastWithAppContext("网络异常，请稍后重试");
                        super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgerssDialog();
                        if (response.getResult() == 1) {
                            Intent intent = new Intent(NewRealNameActivity.this, HomeActivity.class);
                            startActivity(intent);
                            CommonUtil.showToastWithAppContext("实名成功");
                            NewRealNameActivity.this.finish();
                        } else {
                            if (response.getResult() == -2) {
                                showLoginDialog(response.getMsg());
                            } else {
                                showRetryDialog(response.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 跳转到人脸识别Activity
     */
    private void startFaceDetect() {
        // 跳转到人脸识别的页面
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            // Camera and storage permissions must be granted before the liveness screen opens; its
            // result returns under request code 1001.
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // 开始实名
                Intent intent = new Intent(NewRealNameActivity.this, AliveDetectorActivity.class);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(NewRealNameActivity.this, requestCode).show();
            }
        });
        andPermissionCheck.checkPermission(this, 100, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Closes every activity above this one, opens the login screen with a slide-in animation, then
     * finishes this screen so it is not left under the login screen.
     */
    @Override
    protected void onClickQuit() {
        super.onClickQuit();
        ActivityStack.finishActivitiesAbove(this);
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages keeps queued upload replies and progress from reaching views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
