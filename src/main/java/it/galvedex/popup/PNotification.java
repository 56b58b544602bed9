/*
 * Displays one ENotification in a title-less dialog with a transparent window background.
 * newInstance stores the context, the host activity and the notification in plain fields, and
 * onCreateView inflates the layout and fills the views from them. An image, if present, is fetched
 * through the shared Universal Image Loader singleton, which is set up from the stored context on
 * first use. A touch outside the dialog or the close button dismisses it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.galvedex.R;
import it.galvedex.entity.ENotification;

/**
 * Shows one notification: its title, its text and, when it has one, its image.
 */
public class PNotification extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private ENotification eNotification;
    private TextView titleTV, textTV;
    private ImageView imageIV;
    private Button closeBT;

    /**
     * The values live in plain fields rather than an arguments Bundle, so they exist only on the
     * instance built here.
     */
    public static PNotification newInstance(Context c, FragmentActivity fa, ENotification notification) {
        PNotification pNotification = new PNotification();
        pNotification.ctx = c;
        pNotification.fragmentActivity = fa;
        pNotification.eNotification = notification;
        return pNotification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_notification, container, false);
        // Must run before the dialog's content is set, after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        // The keyboard is kept hidden because this dialog has no text field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume, once the dialog is shown, so the window spans the full width and
        // takes only the height its content needs.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v) {
        titleTV = v.findViewById(R.id.PopupTitolo);
        textTV = v.findViewById(R.id.TextTV);
        imageIV = v.findViewById(R.id.ImageIV);
        closeBT = v.findViewById(R.id.CloseBT);

        // Relies on eNotification having been set by newInstance. Title and text are shown exactly
        // as stored.
        titleTV.setText(eNotification.getTitle());
        textTV.setText(eNotification.getText());

        // The image is loaded as the notification list loads it; without one the view is hidden.
        if (eNotification.getImage() != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The singleton is configured only on first use, so a configuration made earlier by
            // another screen stays in place.
            if (!imageLoader.isInited())
                imageLoader.init(new ImageLoaderConfiguration.Builder(ctx).build());
            // The image string is handed to the loader, which fills imageIV asynchronously after
            // this method returns.
            imageLoader.displayImage(eNotification.getImage(), imageIV);
        } else {
            // GONE also frees the view's space, so the close button sits right under the text.
            imageIV.setVisibility(View.GONE);
        }

        closeBT.setOnClickListener(close_listener);
    }

    private View.OnClickListener close_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
