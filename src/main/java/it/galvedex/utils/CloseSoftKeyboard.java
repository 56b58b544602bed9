package it.galvedex.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when the user touches outside the text field being edited.
 */
public class CloseSoftKeyboard {

    /**
     * Called from an activity's dispatchTouchEvent with its focused view: on a touch down outside
     * a focused EditText, the field loses focus and the keyboard is hidden.
     */
    public static void checkCloseSoftKeyboard(Context ctx, View focused, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && focused instanceof EditText) {
            Rect outRect = new Rect();
            focused.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                focused.clearFocus();
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }
}
