/*
 * Offers two attachment sources, camera or gallery, in a title-less dialog with a transparent
 * background. newInstance keeps the context and host activity in plain fields. Each button checks
 * the host against four activity types in turn, calls the matching method on the first match, then
 * dismisses the dialog. A host of any other type gets no call, but the dialog still closes.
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

import it.galvedex.CreatePostActivity;
import it.galvedex.CreateTravelActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsActivity;

/**
 * Attachment source dialog: the camera button calls the host's takePicture, the gallery button its
 * openGallery; either then closes the dialog.
 */
public class PPhoto extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private Button cameraBT, galleryBT;

    /**
     * The host is kept in a plain field, not a Bundle, so only this instance knows which activity
     * to call back.
     */
    public static PPhoto newInstance(Context c, FragmentActivity fa) {
        PPhoto pPhoto = new PPhoto();
        pPhoto.ctx = c;
        pPhoto.fragmentActivity = fa;
        return pPhoto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_photo, container, false);
        // Must run before the dialog's content is set, after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // The keyboard is kept hidden because the dialog has only buttons.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied once the dialog is showing, so the window spans the full width and wraps its
        // content in height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v) {
        cameraBT = v.findViewById(R.id.CameraBT);
        galleryBT = v.findViewById(R.id.GalleryBT);
        cameraBT.setOnClickListener(camera_listener);
        galleryBT.setOnClickListener(gallery_listener);
    }

    private View.OnClickListener camera_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The instanceof checks run in this order, and at most one branch runs. The host's
            // takePicture is called while the dialog is still open, and the dialog is dismissed
            // right after.
            if (fragmentActivity instanceof CreatePostActivity) {
                ((CreatePostActivity) fragmentActivity).takePicture();
            } else if (fragmentActivity instanceof CreateTravelActivity) {
                ((CreateTravelActivity) fragmentActivity).takePicture();
            } else if (fragmentActivity instanceof PostDetailsActivity) {
                ((PostDetailsActivity) fragmentActivity).takePicture();
            } else if (fragmentActivity instanceof TravelDetailsActivity) {
                ((TravelDetailsActivity) fragmentActivity).takePicture();
            }
            // Dismissal happens even when no host type matched, so the button never leaves the
            // dialog stuck open.
            dismiss();
        }
    };

    private View.OnClickListener gallery_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the camera chain, calling openGallery on the first matching host type
            // instead.
            if (fragmentActivity instanceof CreatePostActivity) {
                ((CreatePostActivity) fragmentActivity).openGallery();
            } else if (fragmentActivity instanceof CreateTravelActivity) {
                ((CreateTravelActivity) fragmentActivity).openGallery();
            } else if (fragmentActivity instanceof PostDetailsActivity) {
                ((PostDetailsActivity) fragmentActivity).openGallery();
            } else if (fragmentActivity instanceof TravelDetailsActivity) {
                ((TravelDetailsActivity) fragmentActivity).openGallery();
            }
            dismiss();
        }
    };

}
