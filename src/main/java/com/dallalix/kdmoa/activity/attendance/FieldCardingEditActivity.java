/*
 * Records a field punch: the user picks a location on a map screen, may take a photo, enters a
 * remark, and then submits it to the server. Picked locations come back through onActivityResult.
 * They are written both to the label and to the application's shared location holder, which the
 * submit task later reads for the address description and coordinates. The camera photo is scaled
 * to one fifth per side, JPEG-compressed and kept as a Base64 string until submission. SumitAttend
 * validates the input and runs device checks before AttendanceSub posts the record on a background
 * task and closes the screen on success.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.util.Util4Base64;
import com.seldavel.util.Util4Bitmap;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.activity.KDBaseActivity;
import com.dallalix.kdmoa.activity.attendance.util.AndroidIDUtils;
import com.dallalix.kdmoa.activity.attendance.util.CheckVirtual;
import com.dallalix.kdmoa.activity.baidumap.LocationDemo;
import com.dallalix.kdmoa.bean.attendance.AttendanceSubCond;
import com.dallalix.kdmoa.bean.attendance.KSwitchConfig;
import com.dallalix.kdmoa.bean.attendance.PunchClockVO;
import com.dallalix.kdmoa.bean.common.KMessage;
import com.dallalix.kdmoa.biz.EhrBiz;
import com.dallalix.kdmoa.common.KAsyncTask;
import com.dallalix.kdmoa.common.KDialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/*
外勤打卡界面
* */
public class FieldCardingEditActivity extends KDBaseActivity {

    /**
     * Set by initCapture before the camera starts and read again in onActivityResult, so it must
     * still hold the same URI when the camera returns.
     */
    private Uri ImageUri;    //图片路径
    /**
     * Base64 text of the scaled JPEG. It stays null until a capture succeeds, and SumitAttend
     * checks it when a photo is required.
     */
    private String Imagefile = null;
    ImageView intent_photo, intent_baidMap;
    Button field_card_sub;
    EditText field_card_remark;
    KDApplication kdApplication;
    SharedPreferences sp;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a map-pick result.
     */
    public static final int REQUEST_CAPTURE = 10;
    public static final int REQUEST_EDITT_MAP_SELECT = 12;
    /**
     * These static fields are shared by every instance of this activity. The submit task reads
     * coordinates from the application holder, not from these fields.
     */
    private static String currentLatitude;
    private static String currentLongitude;
    private static String locationDesc;
    private static String ruleId;
    TextView locationName, ruleID;
    /**
     * Both flags are reset to true on every submit and may then be cleared by the user group's
     * switch configs.
     */
    private boolean notHasLightSensor = true;
    private boolean CheckVirtualOK = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_carding_edit);
        kdApplication = (KDApplication) this.getApplication();
        field_card_remark = (EditText) this.findViewById(R.id.field_card_remark);
        intent_photo = (ImageView) this.findViewById(R.id.intent_photo);
        intent_baidMap = (ImageView) this.findViewById(R.id.intent_baidMap);
        locationName = (TextView) this.findViewById(R.id.location_name);
        field_card_sub = (Button) this.findViewById(R.id.field_card_sub);
        // The background submit reads the rule id from these preferences under the key "ruleId".
        sp = getSharedPreferences();
        ruleId = getIntent().getStringExtra("ruleId");

        intent_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拍照
                initCapture();
            }
        });


        //单击定位
        locationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label and the map icon launch the same picker with the same request code, so
                // one branch in onActivityResult handles both.
                Intent intent  = new Intent();
                intent.setClass(getBaseContext(), LocationDemo.class);
                startActivityForResult(intent, REQUEST_EDITT_MAP_SELECT);
            }
        });

        //地图选点
        intent_baidMap.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          Intent intent  = new Intent();
                                                          intent.setClass(getBaseContext(), LocationDemo.class);
                                                          startActivityForResult(intent, REQUEST_EDITT_MAP_SELECT);
                                                      }

                                                  }

        );


        field_card_sub.setOnClickListener(new
                                                  View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View view) {
                                                          SumitAttend();

                                                      }

                                                  }

        );


        // Shows the last location name kept by the application, so a reopened screen keeps the
        // earlier pick. Both the holder and an empty name are guarded.
        if (kdApplication.getLocationIntent()!=null && !TextUtils.isEmpty(kdApplication.getLocationIntent().getLocationName())){
            locationName.setText(kdApplication.getLocationIntent().getLocationName());
        }
    }


    /*
    点击拍照方法调用
   */
    private void initCapture() {
        // The file name is fixed in the external cache, so each capture replaces the previous
        // file. Deleting and recreating it gives the camera an empty target; an IOException is
        // only logged, and the URI is still built.
        File outputImage = new File(getExternalCacheDir(), "remarkImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            ImageUri = FileProvider.getUriForFile(FieldCardingEditActivity.this, "com.dallalix.kdmoa.fileprovider", outputImage);
        } else {
            ImageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so the previous photo and location stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDITT_MAP_SELECT) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    // The result is expected as "name&desc&latitude&longitude"; the coordinates
                    // are read from the end, and any extra '&' parts are kept in the description.
                    String[] split = result.split("&");
                    int n = split.length;
                    locationName.setText(split[0]);
                    // Example: "Park&Road 1&Gate A&30.5&114.3" gives n = 5, the name "Park", the
                    // description "Road 1&Gate A" from indexes 1 to 2, latitude "30.5" and
                    // longitude "114.3".
                    locationDesc = TextUtils.join("&", Arrays.copyOfRange(split, 1, n - 2));
                    currentLatitude = split[n - 2];
                    currentLongitude = split[n - 1];
                    kdApplication.getLocationIntent().setLocationName(split[0]);
                    kdApplication.getLocationIntent().setLocationDesc(locationDesc);
                    // A coordinate that is not numeric makes Double.valueOf throw here, since
                    // nothing in this method catches it.
                    kdApplication.getLocationIntent().setLatitude(Double.valueOf(currentLatitude));
                    kdApplication.getLocationIntent().setLongitude(Double.valueOf(currentLongitude));
                }

            }else if (requestCode == REQUEST_CAPTURE){
                Bitmap bitmap = null;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(ImageUri);
                    bitmap = BitmapFactory.decodeStream(in);
                    byte[] photoBytes = null;
                    // Only the scaled copy is encoded for upload; the preview below shows the
                    // full-size decoded bitmap.
                    photoBytes = Util4Bitmap.bitmapToBytes(matrix(bitmap), Bitmap.CompressFormat.JPEG);
                    Imagefile = Util4Base64.encode(photoBytes);   //base64
                    intent_photo.setImageBitmap(bitmap);

                } catch (FileNotFoundException e) {
                    // When the file cannot be opened, the error is only logged and Imagefile keeps
                    // its earlier value.
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            }


    }

    /*确认提交方法*/
    private void SumitAttend() {


        // Checks run in order: remark, then location label, then photo. Each failure shows a toast
        // and stops the submit.
        if (TextUtils.isEmpty(field_card_remark.getText().toString().trim())) {
            toast("\u5de5\u4f5c\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        if(TextUtils.isEmpty(locationName.getText().toString())){
            toast("\u8bf7\u9009\u62e9\u5730\u5740\u4fe1\u606f");
            return;
        }
        else {
            // A photo is required only when the holder's takePhoto flag equals 0.
            if (kdApplication.getLocationIntent().getTakePhoto() == 0 && (Imagefile==null || TextUtils.isEmpty(Imagefile.toString()))){
                toast("\u8bf7\u62cd\u7167");
                return;
            }
        }

        final String imageShow = Imagefile;

        //默认检测
        CheckVirtualOK = true;
        // A config with switch code "10001" and is_open 0 clears notHasLightSensor, and "10002"
        // with is_open 0 clears CheckVirtualOK. Other codes or values leave the defaults in place.
        notHasLightSensor = true;

        if (kdApplication.getUserGroup().getkSwitchConfigList() != null && kdApplication.getUserGroup().getkSwitchConfigList().size() > 0) {
            List<KSwitchConfig> kSwitchConfigList = kdApplication.getUserGroup().getkSwitchConfigList();
            for (KSwitchConfig kSwitchConfig : kSwitchConfigList) {
                if (kSwitchConfig.getSwitch_scode().equals("10001") && kSwitchConfig.getIs_open() == 0) {
                    notHasLightSensor = false;

                }
                if (kSwitchConfig.getSwitch_scode().equals("10002") && kSwitchConfig.getIs_open() == 0) {
                    CheckVirtualOK = false;
                }
            }
        }

        // If any virtual-environment check throws, the error is logged and the submit goes on to
        // the sensor checks.
        try {
            //虚拟机检测并将预览打卡限制
            if (CheckVirtualOK && (CheckVirtual.checkThreePkg() || CheckVirtual.checkPkg(this) || CheckVirtual.isRunInVirtual())) {
                Toast.makeText(this, "\u6253\u5361\u65e0\u6548\uff0c\u4e0d\u5141\u8bb8\u4f7f\u7528\u865a\u62df\u5b9a\u4f4d\u8f6f\u4ef6\u6216\u6a21\u62df\u5668\u6253\u5361\uff0c\u4e3a\u4e86\u9632\u6b62\u4fe1\u606f\u88ab\u7a83\u53d6\uff0c\u8bf7\u5378\u8f7d\u76f8\u5173\u8f6f\u4ef6", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While notHasLightSensor stays true, only the light-sensor check runs. Otherwise the
        // bluetooth, feature, real-phone and pipe checks run instead. Any check that returns true
        // blocks the submit with a toast.
        if (notHasLightSensor) {
            if (AndroidIDUtils.notHasLightSensorManager(this)) {
                Toast.makeText(this, "\u8bf7\u4e0d\u8981\u7528\u8be5\u7ec8\u7aef\u6253\u5361", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (AndroidIDUtils.notHasBlueTooth() || AndroidIDUtils.isFeatures() || AndroidIDUtils.checkIsNotRealPhone() || AndroidIDUtils.checkPipes()) {
                Toast.makeText(this, "\u8bf7\u4e0d\u8981\u7528\u8be5\u7ec8\u7aef\u6253\u5361", Toast.LENGTH_SHORT).show();
                return;
            }
        }


        AttendanceSub(imageShow);
    }


/*
 *   外勤打卡请求
 * */

    public void AttendanceSub(final String imagestr){



        // onPreExecute shows a progress dialog whose cancel cancels this task. doInBackground
        // builds the request and calls doSubAtten. onPostExecute dismisses the dialog and handles
        // the reply.
        new KAsyncTask<Void, Void, KMessage<PunchClockVO>>() {
            @Override
            protected void onPreExecute() {
                getProgressDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                showProgressDialog();
            }

            @Override
            protected KMessage<PunchClockVO> doInBackground(Void... voids) {
                AttendanceSubCond attendanceSubCond = new AttendanceSubCond();
                String user = getKDApplication().getUserGroup().getKedaUser().getCode();
                String deptName = getKDApplication().getUserGroup().getKedaUser().getDept();
                attendanceSubCond.setEmpCode(user); //工号
                attendanceSubCond.setDeptName(deptName); //部门
                // Falls back to 0 when the preferences hold no "ruleId".
                Long ruleIdStr = sp.getLong("ruleId", 0);
                attendanceSubCond.setRuleId(ruleIdStr); //规则id
                // Every request sent from this screen uses sign type 1.
                attendanceSubCond.setSignType(1L); //打卡类型
                // The description and both coordinates come from the application holder filled by
                // the map pick, while the sign address is the label's current text.
                String locationDescStr = kdApplication.getLocationIntent().getLocationDesc();  //地址描述
                attendanceSubCond.setSignAddress(locationName.getText().toString());   //地址
                attendanceSubCond.setDetailAddress(locationDescStr);//详细地址信息
                double currentLatitudeStr = kdApplication.getLocationIntent().getLatitude();//纬度
                // String.valueOf turns the stored double into text, so 30.5 is sent as "30.5".
                attendanceSubCond.setSignLatitude(String.valueOf(currentLatitudeStr));
                double currentLongitudeStr= kdApplication.getLocationIntent().getLongitude();//经度
                attendanceSubCond.setSignLongitude(String.valueOf(currentLongitudeStr));
                attendanceSubCond.setRemark(field_card_remark.getText().toString());   //备注
                attendanceSubCond.setPicPath(imagestr);  //图片
                attendanceSubCond.setOs(getKDApplication().getUserGroup().getKedaUser().getDev().getOs());
                attendanceSubCond.setMac(getKDApplication().getUserGroup().getKedaUser().getDev().getDevId());
                // Device name and version are joined with no separator; for example, "X1" and "10"
                // give "X110".
                attendanceSubCond.setPhoneDesc(getKDApplication().getUserGroup().getKedaUser().getDev().getDevName()
                        + getKDApplication().getUserGroup().getKedaUser().getDev().getVer()); //手机型号

                KMessage<PunchClockVO>  msg =   new EhrBiz(getKDApplication()).doSubAtten(attendanceSubCond);
                return msg;
            }
            @Override
            protected void onPostExecute(KMessage<PunchClockVO> msg) {
                dismissProgressDialog();
                // dealMessage accepts sid 1 or 2, but success here also needs sid 1 and non-null
                // info. An accepted reply that falls short of that, such as sid 2, shows the error
                // toast instead.
                if(dealMessage(msg)){
                    if (msg != null && msg.getSid() == 1 && msg.getInfo() != null) {
                        Toast.makeText(FieldCardingEditActivity.this, "\u6253\u5361\u6210\u529f", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        // RESULT_OK is set first so the caller receives it, and finish runs 300 ms
                        // later through the base class handler.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                             finish();
                            }
                        }, 300);
                    } else {
                        Toast.makeText(FieldCardingEditActivity.this, "\u6253\u5361\u5f02\u5e38", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }.execute();
    }

    /*
    转化byte
    * */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        // Compresses at quality 100 with no scaling, unlike the path through matrix and
        // Util4Bitmap used for uploads.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
    /*图片等比例缩放*/
    public static Bitmap matrix(Bitmap bit){
        // Both axes are scaled by 0.2 with filtering, so a 4000x3000 photo becomes 800x600 and the
        // aspect ratio is kept.
        Matrix m = new Matrix();
        float sx = (float) 0.2;
        float sy = (float) 0.2;
        m.setScale(sx, sy);//先缩放
        Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
        return bitmap;
    }

    /**
     * A null reply shows a network-error alert and returns false. Sid 1 or 2 returns true. Sid 3
     * returns false without any alert. Any other sid shows the message's description in an alert
     * and returns false.
     */
    @Override
    public boolean dealMessage(KMessage<?> msg) {
        boolean result = false;
        if (msg == null) {
            KDialogHelper.showAlert(this, getString(R.string.tips),
                    getString(R.string.tips_net_error));
        } else {
            int sid = msg.getSid();
            switch (sid) {
                case 1:
                case 2:
                    result = true;
                    break;
                case 3:
                    break;
                default:
                    KDialogHelper.showAlert(this, getString(R.string.tips),
                            msg.getDesc());
                    break;
            }
        }
        return result;
    }
}
