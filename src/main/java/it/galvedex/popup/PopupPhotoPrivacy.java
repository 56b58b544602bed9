/*
 * Shows a confirm dialog with a send and a cancel button. Send runs the click listener the caller
 * passed to newInstance, and cancel closes the dialog. The dialog never closes itself on send;
 * that is left to the caller's listener.
 */
package it.galvedex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import it.galvedex.R;

public class PopupPhotoPrivacy extends DialogFragment {

    private FragmentActivity fragmentActivity;
    private Context ctx;
    private static View.OnClickListener send_listener;
    Button sendBT,cancelBT;

    /**
     * The listener goes into a static field, so the dialog the system recreates (e.g. on rotation)
     * still has it, and a later call replaces it for any instance still open.
     */
    public static PopupPhotoPrivacy newInstance(Context c, FragmentActivity fa, View.OnClickListener onClickListener) {
        PopupPhotoPrivacy popupPhotoPrivacy = new PopupPhotoPrivacy();
        popupPhotoPrivacy.ctx = c;
        popupPhotoPrivacy.fragmentActivity = fa;
        send_listener = onClickListener;
        return popupPhotoPrivacy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The window is given no title and a transparent background, and it can be closed by
        // touching outside it.
        View view = inflater.inflate(R.layout.popup_photo_privacy, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog to the full screen width on each resume, while its height follows the
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v){
        cancelBT = v.findViewById(R.id.CancelBT);
        sendBT = v.findViewById(R.id.SendBT);
        cancelBT.setOnClickListener(dismiss_lstener);
        // The send button gets the shared static listener as it is at the moment the view is
        // built.
        sendBT.setOnClickListener(send_listener);
    }

    private View.OnClickListener dismiss_lstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
