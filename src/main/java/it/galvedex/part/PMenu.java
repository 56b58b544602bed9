/*
 * Sets up the side menu inside an inflated view. It finds the recycler list and the drawer, locks
 * the drawer closed when status is 0, and fills the list through a vertical adapter. The adapter
 * is built from a fixed set of entries made from string and drawable resources and is handed to
 * LMenu together with the host activity.
 */
package it.galvedex.part;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.R;
import it.galvedex.entity.EMenu;
import it.galvedex.list.LMenu;

import java.util.ArrayList;

public class PMenu extends FragmentActivity{
	private ReverseDrawerLayout reverseDrawerLayout;
	private RecyclerView listRV;
	
	private Context ctx;
	private LMenu listAdapter;
	private int status;
	private FragmentActivity fragmentActivity;
	private LayoutInflater inflater;
	
	public PMenu(View view, Context ctx, FragmentActivity fragmentActivity, LayoutInflater inflater, int status) {
		this.ctx = ctx;
		this.fragmentActivity = fragmentActivity;
		this.inflater = inflater;
		this.status = status;
		setElements(view);
		setReverseDrawerStatus();
		setLists();
	}
	
	private void setElements(View view) {
		listRV = (RecyclerView)view.findViewById(R.id.LeftMenuRV);
		reverseDrawerLayout = (ReverseDrawerLayout)view.findViewById(R.id.reverse_drawer_layout);
	}
	
	private void setReverseDrawerStatus() {
		// Only status 0 changes the lock mode. Any other value leaves the drawer in its current
		// mode.
		if (status == 0) {
			reverseDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	private void setLists() {
		// The adapter is null on the first call, so the list is wired once. A repeat call would
		// keep the existing adapter and its entries.
		if(listAdapter == null) {
			listAdapter = new LMenu(ctx, fragmentActivity, getMenu());
			LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
			listRV.setLayoutManager(layoutManager);
			listRV.setItemAnimator(new DefaultItemAnimator());
			listRV.setAdapter(listAdapter);
		}
	}
	
	private ArrayList<EMenu> getMenu() {
		// The first entry has an empty title and a colour, not a drawable, as its third value. The
		// last value of each entry does not follow list order: positions 0 to 5 carry 0 to 5, but
		// position 6 carries 11, position 7 carries 8 and position 11 carries 10.
		ArrayList<EMenu> menu = new ArrayList<EMenu>();
	    
		menu.add(new EMenu("", R.drawable.ico_menu, R.color.white, 0));
		menu.add(new EMenu(ctx.getString(R.string.menu_1), R.drawable.ico_m_viaggi, R.drawable.menu_1, 1));
		menu.add(new EMenu(ctx.getString(R.string.menu_2), R.drawable.ico_crea_viaggi, R.drawable.menu_2, 2));
		menu.add(new EMenu(ctx.getString(R.string.menu_3), R.drawable.ico_m_nota, R.drawable.menu_3, 3));
		menu.add(new EMenu(ctx.getString(R.string.menu_4), R.drawable.ico_crea_nota, R.drawable.menu_4, 4));
		menu.add(new EMenu(ctx.getString(R.string.menu_5), R.drawable.ico_cerca, R.drawable.menu_5, 5));
	    menu.add(new EMenu(ctx.getString(R.string.menu_11), R.drawable.ico_menu_backup, R.drawable.menu_7, 11));
		menu.add(new EMenu(ctx.getString(R.string.menu_9), R.drawable.ico_share_menu, R.drawable.menu_2, 8));
		menu.add(new EMenu(ctx.getString(R.string.menu_6), R.drawable.ico_notifiche_menu, R.drawable.menu_6, 6));
		menu.add(new EMenu(ctx.getString(R.string.menu_8), R.drawable.ico_account, R.drawable.menu_8, 7));
		menu.add(new EMenu(ctx.getString(R.string.menu_7), R.drawable.ico_credits, R.drawable.menu_5, 9));
		menu.add(new EMenu(ctx.getString(R.string.menu_10), R.drawable.ico_menu_tutor, R.drawable.menu_9, 10));
		
		return menu; 
	}
}
