/*
 * Lets the user tick several reminder names, keeping each tick in a boolean array shared with the
 * caller, index for index with the names array. onCreateView builds the views first, then setList
 * fills a multiple-choice ListView and copies the array into its checked rows. Each tap copies
 * that row's new state back into the array. The host is told to refresh only when confirm is
 * pressed, and only if it is a CreatePostActivity. Closing the dialog any other way still leaves
 * the ticks already written.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import it.galvedex.CreatePostActivity;
import it.galvedex.R;

/**
 * Multiple choice of the reminders in notifications_name. Each tick is written at once into the
 * caller's boolean[] (the same array, not a copy); the confirm button asks CreatePostActivity to
 * show the choice again and closes the dialog.
 */
public class PNotifications extends DialogFragment {

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private boolean[] selectedNotifications;
    private ListView notificationsLV;
    private Button confirmBT;

    public static PNotifications newInstance(Context c, FragmentActivity fa, boolean[] selected) {
        PNotifications pNotifications = new PNotifications();
        pNotifications.ctx = c;
        pNotifications.fragmentActivity = fa;
        // The caller's array reference is stored, so any later changes made here are visible to
        // the caller.
        pNotifications.selectedNotifications = selected;
        return pNotifications;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_notifications, container, false);
        // Must run before the dialog's content is set, after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setElements(view);
        // Must run after setElements, because it uses notificationsLV, which setElements looks up.
        setList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v) {
        notificationsLV = v.findViewById(R.id.NotificationsLV);
        confirmBT = v.findViewById(R.id.ConfirmBT);
        confirmBT.setOnClickListener(confirm_listener);
    }

    private void setList() {
        String[] names = ctx.getResources().getStringArray(R.array.notifications_name);
        notificationsLV.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_multiple_choice, names));
        // The choice mode has to be set before the setItemChecked calls below, or the checks would
        // not be recorded.
        notificationsLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The loop is bounded by both lengths. For example, with 5 names and 3 flags, only rows 0
        // to 2 are pre-checked and rows 3 and 4 start unticked.
        for (int i = 0; i < names.length && i < selectedNotifications.length; i++)
            notificationsLV.setItemChecked(i, selectedNotifications[i]);
        notificationsLV.setOnItemClickListener(item_listener);
    }

    private AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ListView toggles the row's check before calling this listener, so isItemChecked
            // already returns the new state.
            selectedNotifications[position] = notificationsLV.isItemChecked(position);
        }
    };

    private View.OnClickListener confirm_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hosts other than CreatePostActivity get no call. The dialog simply closes.
            if (fragmentActivity instanceof CreatePostActivity) {
                ((CreatePostActivity) fragmentActivity).updateNotifications();
            }
            dismiss();
        }
    };

}
