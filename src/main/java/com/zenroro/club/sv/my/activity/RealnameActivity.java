/*
 * Collects a phone number, name and ID number for identity verification, either by posting the
 * three fields directly or by also uploading photos of both sides of the ID card. On creation the
 * activity asks the server for a stored record, and setViewState shows the panels that match the
 * resulting RealnameState. submit validates according to currentState and then either posts the
 * fields or starts the photo uploads. Picked photos are downsampled and JPEG-compressed into two
 * byte arrays and sent through UploadManager2, whose callbacks are forwarded to uiHandler. Once
 * both sides succeed, handleUploadResponse either posts the fields or finishes. pickTarget,
 * currentState, uploadCount and idVerified carry state between these asynchronous steps.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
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
import com.zenroro.club.sv.login.activity.AreaCodeActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;

import io.valuesfeng.picker.PhotoPickerBuilder;
import io.valuesfeng.picker.engine.ImageLoaderEngine;
import io.valuesfeng.picker.utils.PickerResults;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

public class RealnameActivity extends BaseActivity implements View.OnClickListener, UploadManager2.UploadListener {
  /**
   * setViewState uses the state to pick which panels are visible, submit uses it to pick which
   * checks to run, and submitRealName uses it to pick the endpoint.
   */
  private enum RealnameState{
    defaultType,            //原始界面
    authType,               //智能认证
    showInfoType,           //信息已绑定 不可修改
    pCommitType,            //人工认证
    editType,              //可编辑界面
    inReviewType,
  }

  private TextView commitButton;

  private LinearLayout authLayout;
  private TextView authButton;
  private TextView idButton;

  private View realnameLayout;

  private RelativeLayout tipsMenu;
  private TextView tipsText;

  private View areaCodeLayout;
  private TextView areaCodeName;
  private TextView areaCodeText;
  private EditText phoneInput;
  private EditText nameInput;
  private EditText idInput;
  private String phone;
  private String realName;
  private String cardNum;
  /**
   * Filled by compressAndShow when pickTarget is 1 (backImageBytes otherwise). Both stay null
   * until a photo is picked, and the photo states in submit refuse to proceed while either is null
   * or empty.
   */
  private byte[] frontImageBytes;
  private byte[] backImageBytes;

  private LinearLayout holdIdTitle;
  private LinearLayout holdMenu;
  private ImageView holdImage;
  private ImageView holdImageSize;

  /**
   * Chooses the slot for the next picked image: 1 means the front and holdImage; any other value,
   * including the initial -1, means the back and holdImageSize.
   */
  private int pickTarget = -1;
  /**
   * Passed to the picker and matched in onActivityResult. It differs from 100, which the area-code
   * screen uses, and from the 1 and 2 also handled there.
   */
  private int pickRequestCode = 10025;

  private View bankLayout;
  private EditText bankNameInput;
  private EditText bankNumInput;

  private RelativeLayout backView;
  private TextView titleText;

  private RealnameState currentState;
  /**
   * Set to true only when the info request returns a data object; it then chooses between the
   * read-only or edit view and the authType form.
   */
  private boolean hasRealNameInfo;
  /**
   * Any non-empty "edit" extra opens editType, where submit checks only the two photos.
   */
  private String editFlag;
  /**
   * Becomes true after any photo upload succeeds; submitRealName then sends IDstats as -1 instead
   * of 0.
   */
  private boolean idVerified;

  @Override
  public void onClick(View view) {
    // Both the auth button and the commit button call submit, which branches on currentState, so
    // the same tap validates differently in each state.
    switch (view.getId()) {
      case R.id.top_back:
        finish();
        break;
      case R.id.realname_to_auth:
        submit();
        break;
      case R.id.realname_to_id:
        setViewState(RealnameState.pCommitType);
        break;
      case R.id.realname_to_commint:
        submit();
        break;
      case R.id.hold_img:
        // pickTarget is set before the permission check so that the later asynchronous picker
        // result fills the front slot.
        pickTarget = 1;
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
          @Override
          public void onSucceed(int requestCode, List<String> grantedPermissions) {
            openImagePicker();
          }
          @Override
          public void onFailed(int requestCode, List<String> deniedPermissions) {
            try{
              // On denial this shows the settings dialog; any exception thrown while doing so is
              // caught here and does not propagate.
              com.yanzhenjie.permission.AndPermission.defaultSettingDialog(RealnameActivity.this, requestCode).show();
            }catch (Exception exception){

            }
          }
        }).checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        break;
      case R.id.hold_img_siz:
        // Same flow as the front image, but pickTarget 2 routes the result to backImageBytes and
        // holdImageSize.
        pickTarget = 2;
        new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
          @Override
          public void onSucceed(int requestCode, List<String> grantedPermissions) {
            openImagePicker();
          }
          @Override
          public void onFailed(int requestCode, List<String> deniedPermissions) {
            try{
              com.yanzhenjie.permission.AndPermission.defaultSettingDialog(RealnameActivity.this, requestCode).show();
            }catch (Exception exception){

            }
          }
        }).checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        break;
      case R.id.re_area_code:
        // The chosen region comes back as "area" and "area_code" extras under request code 100 in
        // onActivityResult.
        startActivityForResult(new Intent(this, AreaCodeActivity.class), 100);
        break;
      default:
        break;
    }
  }

  /**
   * Binds the views and listeners. It must run after setContentView and before setViewState,
   * because every setViewState branch reads these fields.
   */
  public void initView() {
    backView = (RelativeLayout) findViewById(R.id.top_back);
    titleText = (TextView) findViewById(R.id.top_title);
    titleText.setText("实名认证");
    backView.setOnClickListener(this);

    realnameLayout = findViewById(R.id.realname_layout);

    authLayout = (LinearLayout) findViewById(R.id.realname_auth_layout);
    authButton = (TextView) findViewById(R.id.realname_to_auth);
    authButton.setOnClickListener(this);
    idButton = (TextView) findViewById(R.id.realname_to_id);
    idButton.setOnClickListener(this);
    commitButton = (TextView) findViewById(R.id.realname_to_commint);
    commitButton.setOnClickListener(this);

    tipsMenu = (RelativeLayout) findViewById(R.id.realname_tips_menu);
    tipsText = (TextView) findViewById(R.id.realname_tips);

    areaCodeLayout = findViewById(R.id.re_area_code);
    areaCodeName = (TextView) findViewById(R.id.re_area_code_text1);
    areaCodeText = (TextView) findViewById(R.id.re_area_code_text2);
    areaCodeLayout.setOnClickListener(this);


    phoneInput = (EditText) findViewById(R.id.re_phone_input);
    nameInput = (EditText) findViewById(R.id.re_name_input);
    idInput = (EditText) findViewById(R.id.re_id_input);

    holdImage = (ImageView) findViewById(R.id.hold_img);
    holdImageSize = (ImageView) findViewById(R.id.hold_img_siz);
    holdMenu = (LinearLayout) findViewById(R.id.hold_menu);
    holdIdTitle = (LinearLayout) findViewById(R.id.hold_idtitle);
    holdImage.setOnClickListener(this);
    holdImageSize.setOnClickListener(this);

    // While the field has focus its hint is hidden. The hint text is stashed in the view tag on
    // gaining focus and restored from the tag on losing focus, so restoring relies on an earlier
    // focus gain having written the tag.
    phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        EditText editText = (EditText) view;
        if( ! b ){//失去焦点
          editText.setHint(editText.getTag().toString());
        }else{//获得焦点
          editText.setTag(editText.getHint().toString());
          editText.setHint("");
        }
      }
    });
    nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        EditText editText = (EditText) view;
        if( ! b ){//失去焦点
          editText.setHint(editText.getTag().toString());
        }else{//获得焦点
          editText.setTag(editText.getHint().toString());
          editText.setHint("");
        }
      }
    });
    idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean b) {
        EditText editText = (EditText) view;
        if( ! b ){//失去焦点
          editText.setHint(editText.getTag().toString());
        }else{//获得焦点
          editText.setTag(editText.getHint().toString());
          editText.setHint("");
        }
      }
    });

    bankLayout = findViewById(R.id.realname_bank_layout);
    bankNameInput = (EditText) findViewById(R.id.realname_bank_name);
    bankNumInput = (EditText) findViewById(R.id.realname_bank_num);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_realname_layout);

    // Read before the info request is started so that the response handler can choose between
    // editType and showInfoType.
    editFlag = getIntent().getStringExtra("edit");
    // Starts the info request. The state set below is provisional, and the response handler
    // replaces it by calling setViewState.
    loadRealNameInfo();

    initView();

    if (!TextUtils.isEmpty(editFlag)) {
      // defaultType hides the whole form, so without the edit flag nothing is shown until the
      // response handler switches state.
      setViewState(RealnameState.editType);
    }else {
      setViewState(RealnameState.defaultType);
    }
  }

  /**
   * Result 1 with data fills and locks the three fields, then chooses editType or showInfoType.
   * Result 1 without data gives authType. Result -3 shows a blocking dialog that closes the
   * screen. Any other result only toasts its message, and a network failure falls back to
   * defaultType.
   */
  public void loadRealNameInfo() {
    loading();
    HashMap<String, String> params = CommonUtil.getLoginParams();
    HttpRequestHelper.post(ServerConfig.getUrl("/account/verifyInfo_v2"), new RequestParams(params), new JsonResponseHandler(RealNameResponse.class) {
      @Override
      public void onFailure(Throwable error) {
        CommonUtil.showToast(RealnameActivity.this, getString(R.string.fail_to_net));
        dismissProgerssDialog();
        setViewState(RealnameState.defaultType);
      }

      @Override
      public void onSuccess(HttpBaseResponse baseResponse) {
        dismissProgerssDialog();
        if(baseResponse.getResult() == 1){
          RealNameResponse response = (RealNameResponse)baseResponse;
          if(null != response.getData()){
            hasRealNameInfo = true;

            String phone = response.getData().getPhone();
            String realName = response.getData().getRealname();
            String idNum = response.getData().getCard_num();
            phoneInput.setText(phone);
            nameInput.setText(realName);
            idInput.setText(idNum);
            // Turning off focus makes the loaded values read-only, and the area-code row is
            // removed from the layout.
            phoneInput.setFocusable(false);
            nameInput.setFocusable(false);
            idInput.setFocusable(false);
            areaCodeLayout.setVisibility(View.GONE);
          }

          if(hasRealNameInfo){
            if(!TextUtils.isEmpty(editFlag)){
              setViewState(RealnameState.editType);
            }else{
              setViewState(RealnameState.showInfoType);
              // The bank row is shown only when both the bank name and the bank number are
              // non-empty; for example, a name with an empty number hides it.
              if(null != response.getData() && !TextUtils.isEmpty(response.getData().getBankName()) && !TextUtils.isEmpty(response.getData().getBankNum())){
                bankLayout.setVisibility(View.VISIBLE);
                bankNameInput.setText(response.getData().getBankName());
                bankNumInput.setText(response.getData().getBankNum());
                bankNameInput.setFocusable(false);
                bankNumInput.setFocusable(false);
              }else{
                bankLayout.setVisibility(View.GONE);
              }
            }
          } else {
            setViewState(RealnameState.authType);
          }
        }else if(baseResponse.getResult() == -3){
          // With cancelling and outside touches disabled, the button is the only way out, and it
          // also finishes the activity.
          final CommonDialog dialog = new CommonDialog(RealnameActivity.this);
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setMessage(baseResponse.getMsg());
          dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
              finish();
            }
          });
          dialog.show();
        } else {
          CommonUtil.showToast(RealnameActivity.this, baseResponse.getMsg());
        }
      }
    });
  }

  /**
   * Stores the state for submit and submitRealName, then toggles panels. Each branch sets only the
   * views it lists, and every other view keeps its previous visibility. For example, showInfoType
   * leaves bankLayout alone so that loadRealNameInfo can set it right afterwards, and editType
   * leaves tipsMenu as it was.
   */
  private void setViewState(RealnameState state){
    currentState = state;
    if(state == RealnameState.defaultType){
      realnameLayout.setVisibility(View.GONE);
    }else if(state == RealnameState.authType){
      realnameLayout.setVisibility(View.VISIBLE);
      tipsMenu.setVisibility(View.VISIBLE);
      authLayout.setVisibility(View.VISIBLE);
      commitButton.setVisibility(View.GONE);
      holdIdTitle.setVisibility(View.GONE);
      holdMenu.setVisibility(View.GONE);
      bankLayout.setVisibility(View.GONE);
    }else if(state == RealnameState.showInfoType){
      realnameLayout.setVisibility(View.VISIBLE);
      tipsMenu.setVisibility(View.GONE);
      authLayout.setVisibility(View.GONE);
      commitButton.setVisibility(View.GONE);
      holdIdTitle.setVisibility(View.GONE);
      holdMenu.setVisibility(View.GONE);
    }else if(state == RealnameState.pCommitType){
      realnameLayout.setVisibility(View.VISIBLE);
      tipsMenu.setVisibility(View.VISIBLE);
      authLayout.setVisibility(View.GONE);
      commitButton.setVisibility(View.VISIBLE);
      holdIdTitle.setVisibility(View.VISIBLE);
      holdMenu.setVisibility(View.VISIBLE);
      bankLayout.setVisibility(View.GONE);
    }else if(state == RealnameState.editType){
      realnameLayout.setVisibility(View.VISIBLE);
      tipsText.setText("据国家法规，直播需上传身份证照并进行实名认证，以下信息需保持一致，请如实填写。");
      authLayout.setVisibility(View.GONE);
      commitButton.setVisibility(View.VISIBLE);
      holdIdTitle.setVisibility(View.VISIBLE);
      holdMenu.setVisibility(View.VISIBLE);
      bankLayout.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    // Detaches this activity from the shared UploadManager2 instance, which uploadIdCard
    // registered it with.
    UploadManager2.getInstance().setUploadListener(null);
    super.onDestroy();
  }

  //手机号、姓名、身份证
  public void submit() {
    // authType checks the three fields and posts them. pCommitType checks the fields plus both
    // photos, then uploads. editType checks only the photos, then uploads. Any other state does
    // nothing.
    if(currentState == RealnameState.authType){
      // Each check method also copies its input into phone, realName or cardNum, which
      // submitRealName sends, so the checks must run before it.
      if (!checkPhone()) {
        return;
      }

      if (!checkName()) {
        return;
      }

      if (!checkIdNumber()) {
        return;
      }

      submitRealName();
    }else if(currentState == RealnameState.pCommitType){
      if (!checkPhone()) {
        return;
      }

      if (!checkName()) {
        return;
      }

      if (!checkIdNumber()) {
        return;
      }

      if (null == frontImageBytes || frontImageBytes.length == 0 ||
              null == backImageBytes || backImageBytes.length == 0){
        CommonUtil.showToast(getApplicationContext(),"身份证照正反面都必须上传哦!");
        return;
      }

      uploadImages();
    }else if( currentState == RealnameState.editType){
      if (null == frontImageBytes || frontImageBytes.length == 0 ||
              null == backImageBytes || backImageBytes.length == 0){
        CommonUtil.showToast(getApplicationContext(),"身份证照正反面都必须上传哦!");
        return;
      }

      uploadImages();
    }
  }

  private boolean checkPhone() {
    phone = phoneInput.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      CommonUtil.showToast(getApplicationContext(), "请输入正确手机号");
      return false;
    }
    return true;
  }

  private boolean checkName() {
    realName = nameInput.getText().toString();
    if (TextUtils.isEmpty(realName)) {
      CommonUtil.showToast(getApplicationContext(), "请输入正确姓名");
      return false;
    }
    return true;
  }

  private boolean checkIdNumber() {
    cardNum = idInput.getText().toString();
    if (TextUtils.isEmpty(cardNum)) {
      CommonUtil.showToast(getApplicationContext(), "请输入正确的身份证");
      return false;
    }
    // Only the length is checked: 18 or 15 characters pass, so 17 characters are rejected while
    // any 18 characters are accepted.
    if (cardNum.length() != 18 && cardNum.length() != 15) {
      CommonUtil.showToast(getApplicationContext(), "请输入正确的身份证");
      return false;
    }
    return true;
  }

  /**
   * Posts the fields from the last checks. pCommitType goes to the artificial-verify endpoint and
   * every other state to the other one. Result 1 toasts and finishes; any other result only
   * toasts.
   */
  public void submitRealName() {
    loading();
    HashMap<String, String> params = CommonUtil.getLoginParams();
    params.put("phone", phone);
    params.put("realname", realName);
    params.put("cardnum", cardNum);
    // Drops the first and last character, assuming the parenthesised form onActivityResult writes:
    // "(86)" becomes "86".
    params.put("area_code", areaCodeText.getText().toString().substring(1,areaCodeText.getText().toString().length()-1));
    // IDstats reports whether a photo upload succeeded earlier in this activity: -1 if so, 0 if
    // not.
    if(idVerified){
      params.put("IDstats","-1");
    }else{
      params.put("IDstats","0");
    }
    // In authType this is reached straight from submit; in pCommitType it is reached only from
    // handleUploadResponse after both photos have uploaded.
    HttpRequestHelper.post(currentState == RealnameState.pCommitType? ServerConfig.getUrl("/account/realname_artificial_verify") : ServerConfig.getUrl("/account/realname_zhima_verify"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
      @Override
      public void onFailure(Throwable error) {
        dismissProgerssDialog();
        super.onFailure(error);
      }

      @Override
      public void onSuccess(HttpBaseResponse baseResponse) {
        dismissProgerssDialog();
        if(baseResponse.getResult() == 1){
          CommonUtil.showToast(getApplicationContext(), baseResponse.getMsg());
          dismissProgerssDialog();
          finish();
        }
        else {
          CommonUtil.showToast(getApplicationContext(), baseResponse.getMsg());
        }
      }
    });
  }

  /**
   * The no-argument Handler binds to the thread that creates the activity. Message 1 starts both
   * uploads, message 2 hands an upload response to handleUploadResponse, and message 4 carries
   * file progress.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
        case 1:
          // Resetting to -1 means two successful responses bring the count to 1 (-1, then 0, then
          // 1), which is the point at which handleUploadResponse proceeds.
          uploadCount = -1;
          // Both sides are sent back to back, front as tag 0 and back as tag 1, and each
          // completion arrives separately as message 2.
          uploadImage(0);
          uploadImage(1);
          break;
        case 2:
          String info = "响应码："+msg.arg1+"\n响应信息："+(String)msg.obj+"\n耗时："+ UploadManager2.getInstance().getElapsedTime() + "毫秒";
          String response = (String) msg.obj;
          handleUploadResponse(response);
          break;
        case 4:
          if(pickTarget == 1){
            int uploaded = msg.arg1;
            int total = frontImageBytes.length;
          }else{
            int uploaded = msg.arg1;
            int total = backImageBytes.length;
          }
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Re-checks both arrays and dismisses the progress dialog if either is missing. Otherwise it
   * posts message 1 instead of uploading inline.
   */
  private void uploadImages(){
    if(null == frontImageBytes || frontImageBytes.length <= 0
            || backImageBytes == null || backImageBytes.length <= 0){
      dismissProgerssDialog();
      CommonUtil.showToast(RealnameActivity.this, "上传失败,请重新上传");
      return;
    }
    try {
      uiHandler.sendEmptyMessage(1);
    } catch (Exception e) {
      LogUtil2.getInstance().error(e);
    }
  }

  /**
   * The tag is sent as "postion", so the request states which side it carries: 0 for front, 1 for
   * back.
   */
  public void uploadImage(int tag){
    HashMap<String,String> params = CommonUtil.getLoginParams();
    params.put("deviceSystemName", "android");
    params.put("version_code",LoginManager.getInstance().getVersionCode()+"");
    params.put("postion",tag+"");
    uploadIdCard(tag,params);
  }

  //上传身份证正反面
  private int uploadCount = -1;
  private void uploadIdCard(int tag , HashMap<String, String> params){
    // The upload proceeds when params has more than two entries or either image array has bytes;
    // otherwise it shows a toast and sends nothing.
    if( params.size() > 2 || frontImageBytes.length > 0 || backImageBytes.length > 0 ){ ;

    }else{
      CommonUtil.showToast(RealnameActivity.this, "未作任何修改！！！");
      return;
    }

    // Registers this activity as the listener on every call; onDestroy clears it.
    UploadManager2.getInstance().setUploadListener(this);
    if (tag == 0) {
      // The file name is the current time in milliseconds followed by the uid, and both
      // sides go to the same endpoint.
      UploadManager2.getInstance().uploadFile(frontImageBytes,
              System.currentTimeMillis() + String
                      .valueOf(DeviceInfo.getInstance().getUid()),
              "photo", ServerConfig.getUrl("/account/uploadIDcard"),
              params);
    }else if(tag == 1){
      // The back side uses the same endpoint, field name and file-name scheme. A tag other than 0
      // or 1 sends nothing.
      UploadManager2.getInstance().uploadFile(backImageBytes, System.currentTimeMillis() + String
              .valueOf(DeviceInfo.getInstance().getUid()), "photo",
              ServerConfig.getUrl("/account/uploadIDcard"), params);
    }
  }

  @Override
  public void onUploadProgress(int length) {
    // Wraps the byte count in a Message so it is handled on uiHandler's thread.
    Message msg = Message.obtain();
    msg.what = 3;
    msg.arg1 = length;
    uiHandler.sendMessage(msg);
  }

  @Override
  public void onUploadFinished(int statusCode, String response) {
    // The status code and response body are passed to uiHandler as message 2, and the body is
    // parsed there.
    dismissProgerssDialog();
    Message msg = Message.obtain();
    msg.what = 2;
    msg.arg1 = statusCode;
    msg.obj = response;
    uiHandler.sendMessage(msg);
  }

  /**
   * Parses the body with Gson, which returns null for an empty body, and treats null as a network
   * failure. On result 1 it counts the success and sets idVerified. After the second success,
   * pCommitType goes on to post the fields and every other state shows success and finishes. Other
   * results and malformed JSON dismiss the dialog and toast.
   */
  protected void handleUploadResponse(String response) {
    LogUtil2.getInstance().debug(response);
    try {
      Gson gson = new Gson();
      UserCenterResponse baseInfo = gson.fromJson(response, UserCenterResponse.class);
      if (baseInfo == null) {
        dismissProgerssDialog();
        CommonUtil.showToast(this, getResources().getString(R.string.fail_to_net));
      } else {
        if (baseInfo.getResult() == 1) {
          uploadCount++;
          idVerified = true;
          // The first success leaves the count at 0 and does nothing. The second brings it to 1
          // and proceeds. If either side fails, the count never reaches 1 until another submit
          // resets it.
          if(uploadCount == 1){
            if(currentState == RealnameState.pCommitType){      //人工审核认证
              submitRealName();
            }else{        //非人工审核，直接提示成功
              CommonUtil.showToast(RealnameActivity.this, "提交成功");
              dismissProgerssDialog();
              finish();
            }
          }
        } else {
          dismissProgerssDialog();
          CommonUtil.showToast(this, baseInfo.getMsg());
        }
      }
    }catch (JsonSyntaxException e){
      dismissProgerssDialog();
      CommonUtil.showToast(this, "身份证上传失败，请重试");
    }
  }

  @Override
  public void onUploadFileProgress(int length) {
    Message msg = Message.obtain();
    msg.what = 4;
    msg.arg1 = length;
    uiHandler.sendMessage(msg);
  }

  /**
   * A picked file that does not decode into a bitmap is ignored.
   * The JPEG bytes at quality 70 are what gets uploaded, not the original file.
   */
  public void compressAndShow(String filePath) {
    // Decodes the file downsampled toward 480 by 800 instead of at full size.
    Bitmap bitmap = decodeSampledBitmap(filePath);
    if (bitmap == null) {
      return;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

    // Only 1 selects the front. Every other value, including -1, fills the back slot and its
    // preview.
    if(pickTarget == 1){
      frontImageBytes = out.toByteArray();
      RequestBuilder<Drawable> request = Glide.with(this).load(frontImageBytes);
      // The in-memory JPEG bytes are shown as the preview, so what the user sees matches what will
      // be uploaded.
      request.apply(new RequestOptions().placeholder(0).dontAnimate()
              .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
      request.transition(DrawableTransitionOptions.withCrossFade());
      request.into(holdImage);
    }else{
      backImageBytes = out.toByteArray();
      RequestBuilder<Drawable> request = Glide.with(this).load(backImageBytes);
      request.apply(new RequestOptions().placeholder(0).dontAnimate()
              .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
      request.transition(DrawableTransitionOptions.withCrossFade());
      request.into(holdImageSize);
    }
  }

  /**
   * Returns the smaller of the rounded height and width ratios, so neither side shrinks much below
   * its target. Example: 3000 wide by 4000 high against 480 by 800 gives round(4000/800)=5 and
   * round(3000/480)=6, so 5 is returned. An image within both bounds returns 1.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options,
                                          int reqWidth, int reqHeight) {
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      int heightRatio = Math.round((float) height / (float) reqHeight);
      int widthRatio = Math.round((float) width / (float) reqWidth);
      inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
    }
    return inSampleSize;
  }

  public static Bitmap decodeSampledBitmap(String path) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // The bounds pass fills only outWidth and outHeight without allocating pixels. The second pass
    // then decodes using the computed sample size.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    options.inSampleSize = calculateInSampleSize(options, 480, 800);
    options.inJustDecodeBounds = false;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    return bitmap;
  }

  /**
   * Limits the picker to one image with the camera enabled; the result returns under
   * pickRequestCode.
   */
  public void openImagePicker(){
    PhotoPickerBuilder builder = PhotoPickerBuilder.from(RealnameActivity.this);
    builder.count(1);
    builder.enableCamera(true);
    builder.setEngine(new ImageLoaderEngine());
    builder.forResult(pickRequestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1 sets RESULT_OK and finishes regardless of its result code. Request 2 reloads the
    // record only when it returns OK.
    if (requestCode == 1) {
      setResult(RESULT_OK, new Intent());
      finish();
    } else if (requestCode == 2 && resultCode == RESULT_OK) {
      loadRealNameInfo();
    }else if(requestCode == pickRequestCode && resultCode == RESULT_OK){
      List<Uri> uris = PickerResults.obtainUris(data);
      if(uris != null){
        // Each URI is compressed into the slot chosen by pickTarget, so if several came back, the
        // last one would win.
        for(Uri uri:uris){
          compressAndShow(PickerResults.getPath(RealnameActivity.this,uri));
        }
      }
    }else if(requestCode == 100 && resultCode == RESULT_OK){
      String area = data.getStringExtra("area");
      String areaCode = data.getStringExtra("area_code");
      areaCodeName.setText(area);
      // Wrapping the code in parentheses matches the one-character trim in submitRealName.
      areaCodeText.setText("(" + areaCode + ")");
    }
  }

  @Override
  public void onBackPressed() {
    // The result is always RESULT_OK whenever the user backs out, whether or not anything was
    // submitted.
    setResult(RESULT_OK, new Intent());
    super.onBackPressed();
    finish();
  }
}
