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
import android.widget.EditText;

import it.galvedex.FindActivity;
import it.galvedex.PostActivity;
import it.galvedex.R;
import it.galvedex.TravelActivity;

/**
 * Search dialog: the typed text goes to the host's findText (TravelActivity, PostActivity or
 * FindActivity), then the dialog closes.
 */
public class PFind extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private EditText findET;
    private Button findBT;

    public static PFind newInstance(Context c, FragmentActivity fa) {
        PFind pFind = new PFind();
        pFind.ctx = c;
        pFind.fragmentActivity = fa;
        return pFind;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_find, container, false);
        // Must run before the dialog's content is set, after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set once the dialog is shown, so the default dialog size does not replace it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v) {
        findET = v.findViewById(R.id.FindET);
        findBT = v.findViewById(R.id.FindBT);
        findBT.setOnClickListener(find_listener);
    }

    /**
     * An empty text is passed on too: the hosts then list everything for the chosen date.
     */
    private View.OnClickListener find_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = findET.getText().toString();
            if (fragmentActivity instanceof TravelActivity) {
                ((TravelActivity) fragmentActivity).findText(text);
            } else if (fragmentActivity instanceof PostActivity) {
                ((PostActivity) fragmentActivity).findText(text);
            } else if (fragmentActivity instanceof FindActivity) {
                ((FindActivity) fragmentActivity).findText(text);
            }
            dismiss();
        }
    };

}
