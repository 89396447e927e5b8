/*
 * A numeric keypad that slides up from the bottom, builds a decimal string in a TextView, and
 * tells a listener about each key press and each show or hide. Keys are the leaf views whose tag
 * reads "value:N"; they are found once when the view is inflated. After each change to the text,
 * checkKeyboardStatus enables or greys out the digit and dot keys so that only certain values can
 * be typed: at most one decimal digit, which must be 0 or 5. A listener must be set before the
 * keyboard is shown or a key is pressed, because every notification calls it directly.
 */
package com.dallalix.kdmoa.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavel.util.Util4Density;
import com.dallalix.kdmoa.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KeyboardView extends RelativeLayout implements View.OnClickListener {

    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#999999");

    /**
     * Status codes passed to OnKeyboardStatusChange and returned by getStatus.
     */
    public static final int STATUS_SHOW = 1;
    public static final int STATUS_HIDE = 2;

    /**
     * Key codes for the non-digit keys; onClick treats any code of zero or more as a digit and
     * appends it as written.
     */
    public static final int PRESSED_BACK = -1;
    public static final int PRESSED_DOT = -2;
    public static final int PRESSED_OK = -3;
    private int status;

    public KeyboardView(Context context) {
        super(context);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private View keyboard;
    private TextView keyboardValue;
    /**
     * Maps a key code to its view for every tagged key except back and OK, so those two are never
     * disabled by checkKeyboardStatus.
     */
    private Map<Integer, View> keyViews = new HashMap<Integer, View>();

    private void init() {
        status = STATUS_HIDE;
        // Because this view is passed as the root, the layout is attached to this view and the
        // returned root is this view itself.
        final View root = LayoutInflater.from(getContext()).inflate(R.layout.dailynew_keyboard, this);
        keyboard = root.findViewById(R.id.keyboard);
        keyboardValue = (TextView) root.findViewById(R.id.keyboardValue);
        addKeyPressedListener(root);
        // A click that reaches this layout itself, rather than one of the keys, hides the
        // keyboard.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideSelectView();
            }
        });
    }

    /**
     * Walks the view tree depth-first. A leaf whose tag starts with "value:" becomes a key, and
     * the text after the six-character prefix is its code; for example, "value:-2" gives -2, the
     * dot key.
     */
    private void addKeyPressedListener(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int num = g.getChildCount();
            for (int i = 0; i < num; ++i) {
                View v2 = g.getChildAt(i);
                if (v2 instanceof ViewGroup) {
                    addKeyPressedListener(v2);
                    continue;
                }
                if (v2.getTag() != null) {
                    String tag = (String) v2.getTag();
                    if (tag.startsWith("value:")) {
                        v2.setOnClickListener(this);
                        int value = Integer.parseInt(tag.substring(6));
                        if (value != PRESSED_BACK
                                && value != PRESSED_OK) {
                            keyViews.put(value, v2);
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示自定义键盘
     */
    public void showSelectView() {
        // Starts 240dp below its resting place and slides up over 300 ms.
        TranslateAnimation am = new TranslateAnimation(0, 0,
                Util4Density.dip2px(getContext(), 240), 0);
        am.setDuration(300);
        keyboard.setVisibility(VISIBLE);
        keyboard.startAnimation(am);
        setVisibility(View.VISIBLE);
        // Status is set before the listener runs, so getStatus already returns STATUS_SHOW inside
        // the callback.
        status = STATUS_SHOW;
        listener.OnKeyboardStatusChange(STATUS_SHOW, keyboardValue.getText()
                .toString());
    }

    /**
     * 隐藏自定义键盘
     */
    public void hideSelectView() {
        // Status changes at once, but the view stays visible and the listener is not called until
        // the slide-down animation ends.
        status = STATUS_HIDE;
        // Moves down by the keyboard's own height, so it ends fully below its resting place.
        TranslateAnimation am = new TranslateAnimation(0, 0, 0,
                keyboard.getHeight());
        am.setDuration(300);
        am.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation ani) {
            }

            @Override
            public void onAnimationRepeat(Animation ani) {
            }

            @Override
            public void onAnimationEnd(Animation ani) {
                // The finished animation is cleared before the view is removed from layout.
                keyboard.clearAnimation();
                setVisibility(View.GONE);
                listener.OnKeyboardStatusChange(STATUS_HIDE, keyboardValue
                        .getText().toString());
            }
        });
        keyboard.startAnimation(am);
    }

    public int getStatus() {
        return status;
    }

    private OnKeyboardStatusChangeListener listener;

    /**
     * OnKeyboardStatusChange reports a show or hide together with the current text; OnKeyPressed
     * reports each key's code with the text before and after it.
     */
    public interface OnKeyboardStatusChangeListener {
        void OnKeyboardStatusChange(int status, String value);

        void OnKeyPressed(int value, String oldString, String newString);
    }

    public void setOnKeyboardStatusChangeListener(
            OnKeyboardStatusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag has the form "value:N", and the part after the colon is the key code.
        int value = Integer.parseInt(((String) v.getTag()).split(":")[1]);
        String oldString = keyboardValue.getText().toString();
        // This stays empty for back on empty text and for any other unknown negative code, so such
        // a key clears the text.
        String newString = "";
        if (value >= 0) {
            newString = oldString + value;
        } else if (value == PRESSED_DOT) {
            newString = oldString + ".";
        } else if (value == PRESSED_OK) {
            newString = oldString;
            if (newString.length() == 0)
                newString = "0.0";// 默认补一个0.0
            else if (newString.lastIndexOf(".") == newString.length() - 1)
                newString = newString + "0";// 默认补一个0
            hideSelectView();
        } else if (value == PRESSED_BACK) {
            if (oldString.length() > 0) {
                newString = oldString.substring(0, oldString.length() - 1);
            }
        }
        // The text is updated first, then the listener receives both strings, and only then are
        // the keys recomputed from the new text.
        keyboardValue.setText(newString);
        listener.OnKeyPressed(value, oldString, newString);
        checkKeyboardStatus();
    }

    /**
     * 根据输入的值检查各键是否可用 1.首位为0、首位大于2或值>=10时，只能输入小数点
     * 2.首位为2时，只能输入0~4和小数点 3.已输入小数点时，可输入0，值<24时还可输入5
     * 4.小数点后已有一位时，所有键都不可输入 5.空值时除小数点外都可输入
     */
    private void checkKeyboardStatus() {
        String numeral = keyboardValue.getText().toString();
        if(!numeral.equals("")){
            double num = Double.parseDouble(numeral);
            // Every key starts as enabled, and the rules below remove keys from this set.
            Set<Integer> keyEnables = new HashSet<Integer>();
            for (Integer i : keyViews.keySet()) {
                keyEnables.add(i);
            }
            char first = numeral.charAt(0);
            // Characters are compared by code, so first > '2' means a leading digit of 3 to 9. For
            // example, "0", "3" and "15" leave only the dot key enabled, while "1" leaves every
            // key enabled.
            if (first > '2' || num >= 10 || first == '0') {//首位为0、首位大于2或值>=10
                for (Integer i : keyViews.keySet()) {
                    //除.之外的键不可使用
                    if(i!=PRESSED_DOT){
                        keyEnables.remove(i);
                    }
                }
            } else if (first == '2') {//首位为2时，除了.和0~4，其余的不可输入
                for (Integer i : keyViews.keySet()) {
                    if ( (i!=PRESSED_DOT) && (i!=0) && (i != 1) && (i != 2) && (i != 3) && (i != 4)) {
                        keyEnables.remove(i);
                    }
                }
            }

            if (numeral.contains(".")) {//判断包含.的情况
                // For "12.5", the dot is at index 2, which is length minus 2, so every key is
                // disabled. For "12.", the dot is the last character, so the else branch runs.
                if (numeral.lastIndexOf('.') == numeral.length() - 2) {//已输入.且小数点后有一位数字
                    keyEnables.clear();//所有键都不可输入
                } else {//已输入.
                    for (Integer i : keyViews.keySet()) {
                        // This overrides the rules above and also removes the dot key. After "23."
                        // the keys 0 and 5 are enabled; after "24." (24 is not below 24) only 0 is
                        // enabled.
                        if ((i == 5 && num < 24 ) || i == 0) { //可输入0，值<24时还可输入5
                            keyEnables.add(i);
                        } else {
                            keyEnables.remove(i);//删除其余的键
                        }
                    }
                }
            }

            // Applies the computed set to every key in the map.
            for (Integer i : keyViews.keySet()) {
                if (keyEnables.contains(i)) {
                    keyViews.get(i).setEnabled(true);
                } else {
                    keyViews.get(i).setEnabled(false);
                }
            }
        }else { //空串
            // Empty text enables every digit but disables the dot, so a number cannot start with
            // "."
            for (Integer i : keyViews.keySet()) {
                //除'.'之外的键都可使用
                if(i!=PRESSED_DOT){
                    keyViews.get(i).setEnabled(true);
                }else {
                    keyViews.get(i).setEnabled(false);
                }
            }
        }
        // Each key that is a TextView shows its enabled state through its text color.
        for (Integer i : keyViews.keySet()) {
            if (keyViews.get(i) instanceof TextView) {
                TextView p = (TextView) keyViews.get(i);
                if (p.isEnabled())
                    p.setTextColor(COLOR_NORMAL);
                else
                    p.setTextColor(COLOR_DISABLED);
            }
        }
    }

    /**
     * 设置输入键盘默认值
     */
    public void setDefaultValue(String defaultValue) {
        // Recomputes the keys to match the preset value; no listener is called.
        keyboardValue.setText(defaultValue);
        checkKeyboardStatus();
    }

}
