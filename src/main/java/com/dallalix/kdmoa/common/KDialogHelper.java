/*
 * Builds the app's dialogs and toasts on top of KDialog. The showAlert and showDialog overloads
 * all funnel into the ten-argument showDialog, which fills in a default title, adds only buttons
 * whose text is non-null, and returns null if building or showing throws. showToast uses
 * reflection to reach the toast's window layout parameters so it can span the full width and cover
 * the status and title bar area at the top. showListDialog shows a list of labels in a styled
 * dialog and dismisses it before forwarding an item click.
 */
package com.dallalix.kdmoa.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavel.ui.timerpicker2.KDTimerWheel;
import com.seldavel.util.Util4Log;
import com.dallalix.kdmoa.R;
import com.dallalix.kdmoa.activity.KDApplication;
import com.dallalix.kdmoa.widget.KDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class KDialogHelper {
    /**
     * 弹出一个提示信息
     *
     * @param context
     * @param msg
     */
    public static void showAlert(Context context, String title, String msg) {
        // Single-button alert whose button just dismisses; the label defaults to 确定.
        showAlert(context, title, msg, "确定");
    }

    /**
     * 弹出一个提醒信息
     *
     * @param context
     * @param msg
     * @param buttonText
     */
    public static void showAlert(Context context, String title, String msg,
                                 String buttonText) {
        showAlert(context, title, msg, buttonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns the dialog from showDialog, which is null when creation or showing failed.
     */
    public static KDialog showAlert(Context context, String title, String msg,
                                 DialogInterface.OnClickListener listener) {
        return showAlert(context, title, msg, "确定", listener);
    }

    public static KDialog showAlert(Context context, String title, String msg,
                                 String buttonText, DialogInterface.OnClickListener listener) {
        // Passes true for isCanceledOnBack so the alert can be cancelled; the second and third
        // buttons are skipped because their text is null.
        return showDialog(context, title, msg, buttonText, listener, null, null, null, null, true);
    }

    public static KDialog showDialog(Context context, String title, String msg,
                                  String buttonText1, DialogInterface.OnClickListener listener1,
                                  String buttonText2, DialogInterface.OnClickListener listener2,
                                  boolean isCanceledOnBack) {
        // Two-button variant; the third button text is null, so showDialog leaves it out.
        return showDialog(context, title, msg, buttonText1, listener1, buttonText2, listener2, null, null, isCanceledOnBack);
    }

    /**
     * Wraps a caller-supplied view with 确定 and 取消 buttons; setCancelable(false) stops the back key
     * from cancelling it. Any exception, including a null view, is logged and null is returned.
     */
    public static KDialog showPrompt(View view, String title, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        KDialog dialog = null;
        try {
            KDialog.Builder builder = new KDialog.Builder(view.getContext())
                    .setTitle(title)
                    .setContentView(view)
                    .setFirstButton("确定", listener1)
                    .setSecondButton("取消", listener2);

            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            Util4Log.e("=======Show Dialog Error=======", e);
        }

        return dialog;
    }

    public static KDialog showDialog(Context context, String title, String msg,
                                  String buttonText1, DialogInterface.OnClickListener listener1,
                                  String buttonText2, DialogInterface.OnClickListener listener2,
                                  String buttonText3, DialogInterface.OnClickListener listener3,
                                  boolean isCanceledOnBack) {
        KDialog dialog = null;
        try {
            // A null or empty title becomes 提示, so every dialog built here shows a title.
            if (title == null || title.equals("")) {
                title = "提示";
            }

            KDialog.Builder builder = new KDialog.Builder(context);

            builder.setTitle(title);
            builder.setMessage(msg);
            // A button is added only when its text is non-null; a listener paired with null text
            // is ignored.
            if (buttonText1 != null) {
                builder.setFirstButton(buttonText1, listener1);
            }
            if (buttonText2 != null) {
                builder.setSecondButton(buttonText2, listener2);
            }
            if (buttonText3 != null) {
                builder.setThirdButton(buttonText3, listener3);
            }

            dialog = builder.create();

            dialog.setCancelable(isCanceledOnBack);
            dialog.show();
        } catch (Throwable e) {
            Util4Log.e("=======Show Dialog Error=======", e);
        }

        return dialog;
    }

    /**
     * 显示时间选择对话框
     */
    public static void showTimerPicker(KDTimerWheel wheelView,
                                       DialogInterface.OnClickListener listener1,
                                       DialogInterface.OnClickListener listener2) {

        try {

            KDialog.Builder builder = new KDialog.Builder(wheelView.getContext())
                    .setContentView(wheelView)
                    .setFirstButton("确定", listener1)
                    .setSecondButton("取消", listener2);

            // The builder shows the dialog directly and nothing is returned, so callers have no
            // handle to dismiss it.
            builder.show();
        } catch (Exception e) {
            Util4Log.e("=======Show Dialog Error=======", e);
        }

    }

    /**
     * Get access to hidden method.
     */
    public static Method getWindowParamsMethod;

    /**
     * Display a toast in system screen.
     */
    public static void showToast(Context context, String text) {
        Toast toast = new Toast(context);

        int statusHeight = KDApplication.getInstance().getStatusBarHeight();
        int titleHeight = (int) context.getResources().getDimension(R.dimen.title_bar);

        // The method is looked up once and cached in the static field: first by name, then by
        // scanning declared methods for one returning WindowManager.LayoutParams. If neither finds
        // one, the field stays null and each later call repeats the search before falling back to
        // field access.
        if (getWindowParamsMethod == null) {
            // Try to hack the method
            try {
                getWindowParamsMethod = toast.getClass().getDeclaredMethod("getWindowParams");
            } catch (NoSuchMethodException e) {
                Method[] methods = toast.getClass().getDeclaredMethods();
                if (methods != null) {
                    for (Method method : methods) {
                        if (method.getReturnType().getName().equals(WindowManager.LayoutParams.class.getName())) {
                            // Method is getWindowParams()
                            getWindowParamsMethod = method;
                            break;
                        }
                    }
                }
            }
        }

        WindowManager.LayoutParams lp = null;
        // Fallback reads the toast's mTN field and then its mParams field; any failure leaves lp
        // null and the toast keeps its default placement.
        if (getWindowParamsMethod == null) {
            // The hacked method failed, then using the reflection-hack.
            try {
                // Get the field 'mTN'.
                Field tnField = toast.getClass().getDeclaredField("mTN");
                tnField.setAccessible(true);
                System.out.println(tnField);
                // Get access to the 'mParams' field
                Object tnObject = tnField.get(toast);
                Field mParamsField = tnObject.getClass().getDeclaredField("mParams");
                mParamsField.setAccessible(true);
                lp = (WindowManager.LayoutParams) mParamsField.get(tnObject);
            } catch (Exception ignore) {

            }
        } else {
            // The hacked-method succeed.
            try {
                getWindowParamsMethod.setAccessible(true);
                lp = (WindowManager.LayoutParams) getWindowParamsMethod.invoke(toast);
            } catch (Exception ignore) {
            }
        }

        // Makes the toast full width with a height of status bar plus title bar, e.g. 72 and 144
        // pixels give 216; FLAG_LAYOUT_IN_SCREEN lets it be placed over the status bar.
        if (lp != null) {
            // Add our extra params here.
            int extraFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            lp.flags |= extraFlags;
            lp.windowAnimations = R.style.ToastAnimation;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = statusHeight + titleHeight;
        } else {
            Util4Log.w("KDialogHelper", "未找到WindowManager...");
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(R.layout.widget_toast, null);
        TextView toastText = (TextView) toastView.findViewById(R.id.text);
        toastText.setText(text);

        // TOP gravity with zero offsets pins the toast to the top edge, matching the height set
        // above.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    public static void showListDialog(Context context, List buttons, AdapterView.OnItemClickListener listener, int gravity,
                                      DialogInterface.OnCancelListener onCancelListener) {
        // The dialog exists before its content so both the blank-area handler and the item handler
        // can dismiss it.
        final KDialog dialog = new KDialog.Builder(context).createWithStyle(R.style.my_dialog_style1);
        View view = LayoutInflater.from(context).inflate(R.layout.bpm_btn_more, null);
        // Tapping the view with id blank_1 dismisses the dialog, giving the layout a tap-to-close
        // region.
        view.findViewById(R.id.blank_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView buttonsList = (ListView) view.findViewById(R.id.btnsList);
        // The raw ArrayAdapter shows each element's toString in the content TextView of every row.
        buttonsList.setAdapter(new ArrayAdapter(context, R.layout.common_webview_dialog_item, R.id.content, buttons));
        buttonsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, then forwards the click, so the listener runs with the dialog
                // already closing.
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(gravity);
        dialog.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            dialog.setOnCancelListener(onCancelListener);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void showListDialog(Context context, List buttons, AdapterView.OnItemClickListener listener, int gravity) {
        // Same list dialog with no cancel listener.
        showListDialog(context, buttons, listener, gravity, null);
    }

}
