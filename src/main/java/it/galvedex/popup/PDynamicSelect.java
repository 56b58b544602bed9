package it.galvedex.popup;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;

/**
 * Title, message and button labels go in the arguments, so each dialog, also one the system
 * recreates, shows its own. The context and listeners live in static fields, so a later
 * newInstance call replaces the ones every instance uses.
 */
public class PDynamicSelect extends DialogFragment {
	private static Context ctx;
	private int title, positive_button, negative_button;
	private String message;
	private static DialogInterface.OnClickListener positive_click, negative_click;
	
	public static PDynamicSelect newInstance(Context ctx, int title, String message, int positive_button, int negative_button, DialogInterface.OnClickListener positive_click, DialogInterface.OnClickListener negative_click) {
		PDynamicSelect dialog = new PDynamicSelect();
		PDynamicSelect.ctx = ctx;
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putString("message", message);
		args.putInt("positive_button", positive_button);
		args.putInt("negative_button", negative_button);
		dialog.setArguments(args);
		PDynamicSelect.positive_click = positive_click;
		PDynamicSelect.negative_click = negative_click;
		return dialog;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// When the second button has a label but no listener, negative_click_def is used, and it
    	// only dismisses.
    	Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    	title = getArguments().getInt("title");
    	message = getArguments().getString("message");
    	positive_button = getArguments().getInt("positive_button");
    	negative_button = getArguments().getInt("negative_button");
    	// Setto titolo dell'area di dialogo
        alertDialogBuilder.setTitle(title);
     	// Setto messaggio dell'area di dialogo
        alertDialogBuilder.setMessage(message);
        // Setto l'azione del pulsante positivo
        alertDialogBuilder.setNegativeButton(positive_button, positive_click);
        // Se i parametri riguardati il pulsante negativo sono 0, viene setatto solo quello positivo
        if(negative_click != null || negative_button != 0) {
        	// Setto azione del pulsante negativo
            alertDialogBuilder.setPositiveButton(negative_button, negative_click == null ? negative_click_def : negative_click);
        }
        
        // Blocca i backPress del dialog
        Dialog alertDialog = alertDialogBuilder.create(); 
        // Touching outside does not close the dialog, and key_listener takes care of the back key.
        alertDialog.setCanceledOnTouchOutside(false);  
        alertDialog.setOnKeyListener(key_listener);
        
        return alertDialog;
    }
    
    // Nego chiusura dialog con il backPress
    private OnKeyListener key_listener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back is consumed on both its down and up events, so only the buttons close the
			// dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};
	
	// Richiamato nel caso in cui l'utente prema sul pulsante negativo e il listener non sia stato settato
    private DialogInterface.OnClickListener negative_click_def = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismiss();
		}
	};
}
