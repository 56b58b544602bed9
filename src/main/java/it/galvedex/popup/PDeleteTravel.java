/*
 * Asks for confirmation before a travel is deleted and forwards the answer to the host screen,
 * which must be a TravelDetailsActivity or a TravelActivity. With any other context both buttons
 * only close the dialog. The checkbox state is read at the moment the delete choice is made and is
 * passed to delete.
 */
package it.galvedex.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import it.galvedex.R;
import it.galvedex.TravelActivity;
import it.galvedex.TravelDetailsActivity;

public class PDeleteTravel {
	private Context ctx;
	
	public PDeleteTravel(Context ctx) {
		this.ctx = ctx;
	}
	
	public void show() {
		View view = View.inflate(ctx, R.layout.popup_delete_travel, null);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
		checkBox.setText(ctx.getString(R.string.message_delete_travel_1));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ctx.getString(R.string.title_delete_travel));
		builder.setMessage(ctx.getString(R.string.message_delete_travel))
			   .setView(view)
			   .setCancelable(false)
			   .setPositiveButton(ctx.getString(R.string.message_negative), new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		        	   if(ctx instanceof TravelDetailsActivity) {
		        		   ((TravelDetailsActivity)ctx).discardDelete();
		        	   } else if(ctx instanceof TravelActivity) {
		        		   ((TravelActivity)ctx).discardDelete();
		        	   }
		        	   dialog.cancel();
		        }
		        })
		       .setNegativeButton(ctx.getString(R.string.message_positive), new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
		        	   if(ctx instanceof TravelDetailsActivity) {
		        		   ((TravelDetailsActivity)ctx).delete(checkBox.isChecked());
		        	   } else if(ctx instanceof TravelActivity) {
		        		   ((TravelActivity)ctx).delete(checkBox.isChecked());
		        	   }
		        }
		       });
		builder.show();
	}
}
