/*
 * Shows the stored notifications in a vertical list and lets the user delete one by swiping it to
 * the left. onCreate binds the drawer and list views and builds the model once. Each onResume
 * rebuilds the header and menu parts and reloads the list, so the screen reflects the model every
 * time it comes back. The swipe callback reads the shared items and adapter fields, so both must
 * come from the same load.
 */
package it.galvedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.ENotification;
import it.galvedex.list.LNotification;
import it.galvedex.model.MNotification;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity {

    // DICHIARAZIONE VARIABILI DI CLASSE
    private MNotification mNotification;

    private RecyclerView notificationRL;
    private LNotification adapter;
    private ArrayList<ENotification> items;
    /**
     * One Paint is reused by every swipe draw frame, and its colour is set before each use.
     */
    private Paint p = new Paint();
    private ReverseDrawerLayout reverseDrawerLayout;
    /**
     * Kept so the next load can detach it before a new helper is attached.
     */
    private ItemTouchHelper itemTouchHelper;

    // METODI ATTIVITA
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setElements();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Menu and data are built here rather than in onCreate, so returning from another screen
        // reloads the notifications.
        setMenu();
        setData();
    }
    @Override
    public void onBackPressed() {
        // The first back press opens the right-hand drawer. Only a press made while the drawer is
        // already open reaches the default back handling.
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            reverseDrawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }
    private void setElements(){
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
        notificationRL = findViewById(R.id.NoteRV);
        mNotification = new MNotification(this);
    }
    private void setMenu(){
        new PBread(findViewById(android.R.id.content),this ,this ,getString(R.string.notications),false,null,getString(R.string.find),null,null,null,null,null,null,R.drawable.app_sfondo_02,null);
        new PMenu(findViewById(android.R.id.content),this ,this,getLayoutInflater(),1);
    }

    // METODI UTILI
    private void setData(){

        setLists();
    }
    private void setLists(){
        // The items field is replaced on each load, and the swipe callback reads it at swipe time,
        // so it always indexes the latest list.
        items = mNotification.getItems();

        // swipe verso sinistra per eliminare la notifica
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The current adapter position serves both to find the model id and to remove the
                // row from the adapter.
                int position = viewHolder.getAdapterPosition();
                // The id is read from items at the swiped position before the adapter drops the
                // row, so the model delete targets the right record.
                if (direction == ItemTouchHelper.LEFT) {
                    // DELETE
                    mNotification.delete(items.get(position).getId());
                    adapter.removeItem(position);
                } else {
                    // a right swipe deletes nothing: the row comes back
                    adapter.notifyItemChanged(position);
                }
            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    View itemView = viewHolder.itemView;
                    // The unit width is a third of the row height. For a row 90 px tall, width is
                    // 30, so the icon box runs from right-60 to right-30 and from top+30 to
                    // bottom-30, a 30x30 square.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;
                    // A dX of zero or less means the row is dragged left. The background then
                    // spans from right+dX to the right edge, so it grows with the drag: at dX=-120
                    // it covers the last 120 px.
                    if(dX <= 0){
                        p.setColor(Color.parseColor("#D32F2F"));
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),(float) itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background,p);
                        // The icon is decoded from resources again on every draw frame of the
                        // swipe.
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_cestino);
                        RectF icon_dest = new RectF((float) itemView.getRight() - 2*width ,(float) itemView.getTop() + width,(float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                        c.drawBitmap(icon,null,icon_dest,p);
                    }
                }
                // The super call moves the row itself by dX after the background and icon have
                // been painted beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // The helper of the previous load is taken off the list, so one swipe has one callback.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(notificationRL);

        adapter = new LNotification(this, this, items);
        notificationRL.setAdapter(adapter);
        RecyclerView.LayoutManager viaggiMyLayoutManager = new LinearLayoutManager(this);
        notificationRL.setLayoutManager(viaggiMyLayoutManager);

        // An empty result still attaches an empty adapter and shows a short toast.
        if(items.size()==0)
            Toast.makeText(this, R.string.error_no_resut, Toast.LENGTH_SHORT).show();

    }

}
