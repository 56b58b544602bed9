/*
 * Shows a dialog where the user types another user's username and sends them a copy of the current
 * travel or post. The send first finds that user by username in the database. It then uploads each
 * attachment file to storage under the receiver's key. Last, it pushes the entity under that
 * user's received list and records the share locally. All the entities, models and the storage
 * reference sit in static fields set by newInstance, so every instance works on whatever the last
 * call to newInstance passed. The instance flag can_share blocks a second send until the current
 * one ends.
 */
package it.galvedex.popup;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import it.galvedex.R;
import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EContenutoSherato;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.utils.Data;
import it.galvedex.utils.Online;
import it.galvedex.utils.RandomAlpha;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PShare extends DialogFragment {

    /**
     * Static, like the fields below it, so these values are shared by all instances and replaced
     * by each newInstance call.
     */
    private static FragmentActivity fragmentActivity;
    private static Context ctx;
    private static MTravel mTravel;
    private static MPost mPost;
    private static MContenutoSherato mContenutoSherato;
    private static ETravel eTravel;
    private static EPost ePost;
    private static StorageReference storageReference;
    static Button sendBT;
    static EditText userET;
    /**
     * Cleared on a tap and set back on every exit path, so repeated taps start only one share at a
     * time.
     */
    private boolean can_share = true;
    // Local paths of the attachments whose path is set to the file name for the shared copy.
    private final HashMap<EAttachment, String> localPaths = new HashMap<EAttachment, String>();

    /**
     * Fills the shared static state rather than fragment arguments. A non-null eT makes the dialog
     * share that travel; otherwise it shares ep.
     */
    public static PShare newInstance(Context c, FragmentActivity fa, MContenutoSherato mcs, MTravel mT, MPost mP,
                                     ETravel eT,EPost ep,StorageReference sR) {
        PShare pShare = new PShare();
        ctx = c;
        fragmentActivity = fa;
        mTravel = mT;
        mPost = mP;
        mContenutoSherato = mcs;
        eTravel = eT;
        ePost = ep;
        storageReference = sR;
        return pShare;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_share, container, false);
        // Window options go on the dialog here, before the inflated view is returned to be shown.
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
        // The layout is set in onResume because the window's own size is applied when the dialog
        // is shown; setting it earlier would not take effect.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void setElements(View v){
        userET = v.findViewById(R.id.UserET);
        sendBT = v.findViewById(R.id.SendBT);
        sendBT.setOnClickListener(share_user_lstener);
    }

    private View.OnClickListener share_user_lstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(can_share) {
                can_share = false;
                shareToUser();
            }
        }
    };

    /**
     * An empty username or no connection shows a message and re-enables the button; otherwise it
     * picks the travel path when eTravel is set and the post path if not.
     */
    public void shareToUser(){
        String userET_value = userET.getText().toString();

        if(!userET_value.equals("")){

            if(Online.isOnline(ctx)){

                if(eTravel != null){
                    shareTravelToUser(userET_value);
                }else {
                    sharePostToUser(userET_value);
                }

            }else {
                Toast.makeText(ctx,R.string.error_internet,Toast.LENGTH_SHORT).show();
                can_share = true;
            }

        }else {
            Toast.makeText(ctx,R.string.error_username,Toast.LENGTH_SHORT).show();
            can_share = true;
        }
    }

    public void shareTravelToUser(final String username){

        // Looks up the receiver with one read of users whose username child equals the typed text
        // exactly.
        final DatabaseReference ref_user = FirebaseDatabase.getInstance().getReference("users");
        final ProgressDialog pd = new ProgressDialog(ctx);

        pd.setMessage(ctx.getString(R.string.post_image_title));
        pd.show();

        ref_user.orderByChild("username").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // Each matching user gets its own upload-and-write run, starting from the
                    // first travel attachment, first post and first post attachment.
                    for(final DataSnapshot user:dataSnapshot.getChildren()){
                        sendTravelToServer(ctx,pd,user,storageReference,ref_user,0,0,0,username);
                    }
                }else {
                    Toast.makeText(ctx,R.string.error_share_item_1,Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    can_share = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ctx,R.string.error_share_item,Toast.LENGTH_SHORT).show();
                pd.dismiss();
                can_share = true;
            }
        });

    }

    /**
     * Same lookup as the travel path, but it starts the post chain at attachment 0.
     */
    public void sharePostToUser(final String username){

        final DatabaseReference ref_user = FirebaseDatabase.getInstance().getReference("users");
        final ProgressDialog pd = new ProgressDialog(ctx);

        pd.setMessage(ctx.getString(R.string.post_image_title));
        pd.show();

        ref_user.orderByChild("username").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    for(final DataSnapshot user:dataSnapshot.getChildren()){
                        sendPostToServer(ctx,pd,user,storageReference,ref_user,0,username);
                    }
                }else {
                    Toast.makeText(ctx,R.string.error_share_item_1,Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    can_share = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(ctx,R.string.error_share_item,Toast.LENGTH_SHORT).show();
                pd.dismiss();
                can_share = true;
            }
        });

    }

    /**
     * Uploads attachments one at a time, each upload's success callback calling this method again
     * with advanced indexes, and writes the travel once all are done. For example, take one travel
     * attachment and one post with two attachments. The calls go (0,0,0) for the travel file, then
     * (1,0,0) for post 0 file 0, then (1,0,1) for post 0 file 1. After that (1,0,2) uploads
     * nothing and moves on to (1,1,0), which ends the chain.
     */
    public void sendTravelToServer(final Context context, final ProgressDialog pd, final DataSnapshot us, final StorageReference sr, final DatabaseReference dbr, int i, int j, int h, final String r_username){

        /*

        INDEX = i = travel attachments
        INDEX = j = post
        INDEX = h = post attachments

        */

        if( i < eTravel.geteAttachments().size() || j < eTravel.getePostArrayList().size() || (j < eTravel.getePostArrayList().size() && h < eTravel.getePostArrayList().get(j).geteAttachments().size() )){

            EAttachment eAttachment = null;
            int pt = i;
            int pp = j;
            int ph = h;

            // Travel attachments come first; moving past one resets the post indexes to zero.
            if(i < eTravel.geteAttachments().size()) {
                eAttachment = eTravel.geteAttachments().get(i);
                pt = i + 1;
                pp = 0;
                ph = 0;
            }else if( j < eTravel.getePostArrayList().size() && h < eTravel.getePostArrayList().get(j).geteAttachments().size() ){
                eAttachment = eTravel.getePostArrayList().get(j).geteAttachments().get(h);
                ph = h + 1;
            }else {
                pp = j + 1;
                ph = 0;
            }

            System.out.println(eAttachment != null);

            if(eAttachment != null){
                // Splitting on ':' keeps the part after the first colon when there is one, so
                // "file:/sdcard/a.jpg" becomes "/sdcard/a.jpg"; a path with no colon is used
                // whole.
                String[] s = eAttachment.getPath().split(":");
                Uri file = Uri.fromFile(new File(( s.length > 1 ) ? s[1] : s[0] ));
                // Files are stored under the receiver's key by file name alone, so two attachments
                // with the same name map to the same storage object.
                StorageReference riversRef = sr.child(us.getKey()+"/"+file.getLastPathSegment());
                UploadTask uploadTask = riversRef.putFile(file);
                EAttachment finalEAttachment = eAttachment;
                // Copies as effectively-final locals so the anonymous callback can capture the
                // next indexes.
                int finalPt = pt;
                int finalPp = pp;
                int finalPh = ph;
                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The shared copy keeps only the file name; the local path comes back
                        // once the copy is written or the share fails.
                        localPaths.put(finalEAttachment, finalEAttachment.getPath());
                        finalEAttachment.setPath(file.getLastPathSegment());
                        sendTravelToServer(context,pd,us,sr,dbr, finalPt, finalPp, finalPh, r_username);
                    }
                }).addOnFailureListener(uploadFailureListener(context, pd));
            }else {
                // Nothing to upload at this step, so it recurses at once with the advanced
                // indexes.
                sendTravelToServer(context,pd,us,sr,dbr, pt, pp, ph, r_username);
            }

        }else {

            // All uploads are done; this reads the sender's own username to stamp on the shared
            // copy.
            pd.setMessage(context.getString(R.string.share_item_title));

            FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // push() creates a new unique child under the receiver's received_travels, and
                    // its key becomes the travel's uid.
                    DatabaseReference currensubuser = dbr.child(us.getKey()).child("received_travels").push();
                    eTravel.setUid(currensubuser.getKey());
                    eTravel.setShare_user((String) dataSnapshot.getValue());
                    eTravel.setReceiver_user(r_username);
                    eTravel.setShare_datetime(Data.getTimestamp());
                    // The local travel is updated with the share fields before the remote write is
                    // started.
                    mTravel.update(eTravel.getId(),eTravel);

                    currensubuser.setValue(eTravel).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            pd.hide();
                            pd.dismiss();
                            if( getDialog() != null && getDialog().isShowing() && isResumed()) {
                                // dismiss() on a fragment no longer attached can throw; that
                                // exception is caught and ignored here.
                                try {
                                    dismiss();
                                }catch (IllegalArgumentException e){}
                            }
                            mContenutoSherato.create(new EContenutoSherato(0L,eTravel.getId(),0L,eTravel.getUid(), us.getKey(),Data.getTimestamp(),r_username));
                            openPopupShared();
                        }
                    });
                    // The copy is written as it is now, so the entity takes its local paths back.
                    restoreLocalPaths();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Re-enables sending as soon as the username read has been requested, not when the
            // write ends.
            can_share = true;

        }

    }

    /**
     * Uploads the post's attachments in order by position. Each success renames that attachment's
     * path to its file name and recurses with position + 1. A null list, or a position equal to
     * its size, goes to the final write.
     */
    public void sendPostToServer(final Context context, final ProgressDialog pd, final DataSnapshot us, final StorageReference sr, final DatabaseReference dbr,final int position,final String r_username){

        if(ePost.geteAttachments() != null && position < ePost.geteAttachments().size()){
            String[] s = ePost.geteAttachments().get(position).getPath().split(":");
            Uri file = Uri.fromFile(new File(( s.length > 1 ) ? s[1] : s[0] ));
            StorageReference riversRef = sr.child(us.getKey()+"/"+file.getLastPathSegment());
            UploadTask uploadTask = riversRef.putFile(file);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Keeps the local path so restoreLocalPaths can put it back after the write or
                    // on failure.
                    localPaths.put(ePost.geteAttachments().get(position), ePost.geteAttachments().get(position).getPath());
                    ePost.geteAttachments().get(position).setPath(file.getLastPathSegment());
                    sendPostToServer(context,pd,us,sr,dbr,(position + 1),r_username);
                }
            }).addOnFailureListener(uploadFailureListener(context, pd));
        }else {

            pd.setMessage(context.getString(R.string.share_item_title));

            FirebaseDatabase.getInstance().getReference("users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("username").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A new child under the receiver's received_posts gets the copy, and its key
                    // becomes the post's uid.
                    DatabaseReference currensubuser = dbr.child(us.getKey()).child("received_posts").push();
                    ePost.setUid(currensubuser.getKey());
                    ePost.setShare_user((String) dataSnapshot.getValue());
                    ePost.setReceiver_user(r_username);
                    ePost.setShare_datetime(Data.getTimestamp());
                    mPost.update(ePost.getId(),ePost);
                    // These two changes come after the mPost.update call, so that call was made
                    // with the original travel id and color. The pushed copy carries travel id 0
                    // and a color from RandomAlpha given the hex string of gray_1.
                    ePost.setId_travel(0);
                    //change color in share post
                    ePost.setColor(RandomAlpha.getRandomAlpa(Integer.toHexString(context.getResources().getColor(R.color.gray_1))));

                    currensubuser.setValue(ePost).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            pd.hide();
                            pd.dismiss();
                            // Allowing state loss, as the screen may have gone to the background
                            // meanwhile; a fragment already gone with its screen is left alone.
                            if (isAdded()) {
                                dismissAllowingStateLoss();
                            }
                            // The share record holds the post id with a zero travel id, the
                            // reverse of the travel path.
                            mContenutoSherato.create(new EContenutoSherato(0L, 0L, ePost.getId(), ePost.getUid(), us.getKey(),Data.getTimestamp(),r_username));
                            openPopupShared();
                        }
                    });
                    // The copy is written as it is now, so the entity takes its local paths back.
                    restoreLocalPaths();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Re-enables sending once the sender's username read is requested.
            can_share = true;

        }

    }

    /** A failed upload ends the share: message, progress closed, local paths back, button usable. */
    private OnFailureListener uploadFailureListener(final Context context, final ProgressDialog pd) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, R.string.error_share_item, Toast.LENGTH_SHORT).show();
                pd.dismiss();
                restoreLocalPaths();
                can_share = true;
            }
        };
    }

    /**
     * Puts back every path saved during the uploads and empties the map, so a later share starts
     * with no saved paths.
     */
    private void restoreLocalPaths() {
        for (Map.Entry<EAttachment, String> entry : localPaths.entrySet()) {
            entry.getKey().setPath(entry.getValue());
        }
        localPaths.clear();
    }

    /**
     * Static and built from the static activity and context; any exception while showing the
     * confirmation is swallowed, so the popup just does not appear.
     */
    public static void openPopupShared(){

        try {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            PDynamicSelect pDialogWarning = PDynamicSelect.newInstance(ctx, R.string.title_shared, ctx.getString(R.string.message_shared), R.string.message_ok, 0, null, null);
            pDialogWarning.show(fm, "dialog");
        }catch (Exception e){}

    }

}
