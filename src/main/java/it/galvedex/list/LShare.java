/*
 * Shows received travels and posts that are not yet saved locally, and saves one into the local
 * store when its download icon is tapped. Binding picks the travel or the post view for each
 * EFind. A tap on the row opens the details screen, and a tap on the icon runs downloadItem.
 * downloadItem writes the travel, its posts and their attachments through the model objects,
 * relinking parent ids to the new rows, then passes the attachments to saveAttachments.
 * saveAttachments downloads them one after another from Firebase Storage and notifies the context,
 * cast to ShareActivity, when the list is done.
 */
package it.galvedex.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;

import it.galvedex.PostActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.ShareActivity;
import it.galvedex.TravelDetailsActivity;
import it.galvedex.entity.EAttachment;
import it.galvedex.entity.EFind;
import it.galvedex.entity.EPost;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.utils.Data;
import it.galvedex.utils.RandomAlpha;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * classe per la lista degli elementi ricevuti e non ancora scaricati
 */
public class LShare extends RecyclerView.Adapter<LShare.MyViewHolder> {
    private Context ctx;
    private android.support.v4.app.FragmentActivity fragmentActivity;
    private MTravel mTravel;
    private MPost mPost;
    private MAttachment mAttachment;
    private FirebaseUser user;
    /**
     * Static, so every LShare instance shares it and each constructor call replaces it;
     * saveAttachments resolves each remote path against it.
     */
    private static StorageReference storageReference;
    /**
     * Same list object the caller passed in; downloadItem removes entries from it directly and
     * getItemCount reads its size.
     */
    private List<EFind> eFinds;

    /**
     * istanzio i parametri utili in tutto l'elenco
     *
     * @param ctx
     * @param mTravel
     * @param mPost
     * @param mAttachment
     * @param user
     */
    public LShare(Context ctx, android.support.v4.app.FragmentActivity fragmentActivity, MTravel mTravel, MPost mPost, MAttachment mAttachment, FirebaseUser user, List<EFind> eFinds, StorageReference storageReference) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.mTravel = mTravel;
        this.mPost = mPost;
        this.mAttachment = mAttachment;
        this.user = user;
        this.eFinds = eFinds;
        this.storageReference = storageReference;
    }

    /**
     * in base al layout di ogni voce, istanzio i riferimenti agli elementi grafici dell'elenco
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLL;
        public TextView nameTV;
        public TextView dateTV;
        public ImageView downloadIV;
        public ImageView typeIV;
        public TextView userShareTV;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
            dateTV = (TextView) view.findViewById(R.id.ItemDateTV);
            downloadIV = (ImageView) view.findViewById(R.id.ItemDownloadIV);
            typeIV = (ImageView) view.findViewById(R.id.ItemTypeIV);
            userShareTV = (TextView) view.findViewById(R.id.ItemUserTV);
        }
    }

    /**
     * indico il tipo di layout da utilizzare (share)
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * integro i dati degli elementi nella lista
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rows with a travel show its date range, and rows with only a post show its timestamp;
        // the travel branch wins when both are set.
        final EFind item = eFinds.get(position);
        if (item != null) {
            if (item.geteTravel() != null) {
                RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.geteTravel().getColor());
                holder.nameTV.setText(item.geteTravel().getName());
                // Both ends are formatted dd-MM-yyyy and joined with " / ".
                holder.dateTV.setText(Data.getStringData(item.geteTravel().getDate_from(), "dd-MM-yyyy") + " / " + Data.getStringData(item.geteTravel().getDate_to(), "dd-MM-yyyy"));
                holder.itemLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ctx, TravelDetailsActivity.class);
                        // Id and color are passed as extras under the keys defined on
                        // PostActivity.
                        intent.putExtra(PostActivity.ID_TRAVEL, item.geteTravel().getId());
                        intent.putExtra(PostActivity.POST_COLOR, item.geteTravel().getColor());
                        ctx.startActivity(intent);
                    }
                });
                holder.typeIV.setImageResource(R.drawable.ico_m_viaggi);
                // Shows the sharer name followed by the share day; a share_datetime of 0 or less
                // leaves only the name and " - ".
                holder.userShareTV.setText(item.geteTravel().getShare_user() + " - " + (item.geteTravel().getShare_datetime() > 0 ? Data.getStringData(item.geteTravel().getShare_datetime(), "dd-MM-yyyy") : ""));
            } else {
                if (item.getePost() != null) {
                    RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.getePost().getColor());
                    holder.nameTV.setText(item.getePost().getTitle());
                    // The post timestamp spans two lines: the day, then hour and minute.
                    holder.dateTV.setText(Data.getStringData(item.getePost().getDate_time(), "dd-MM-yyyy\nHH:mm"));
                    holder.itemLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ctx, PostDetailsActivity.class);
                            intent.putExtra(PostActivity.ID_POST, item.getePost().getId());
                            intent.putExtra(PostActivity.POST_COLOR, item.getePost().getColor());
                            ctx.startActivity(intent);
                        }
                    });
                    holder.typeIV.setImageResource(R.drawable.ico_m_nota);
                    holder.userShareTV.setText(item.getePost().getShare_user() + " - " + (item.getePost().getShare_datetime() > 0 ? Data.getStringData(item.getePost().getShare_datetime(), "dd-MM-yyyy") : ""));
                }
            }


            // Set outside the travel/post branches, so every non-null item gets a download action.
            holder.downloadIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadItem(item);
                }
            });
        }
    }

    /**
     * procedura per scaricare un elemento ricevuto
     *
     * @param find
     */
    private void downloadItem(final EFind find) {
        // An item with neither a travel nor a post has nothing to save.
        if (find.geteTravel() == null && find.getePost() == null) return;
        // Shown before any write and dismissed only by saveAttachments after the last attachment
        // is handled, not by this method.
        ProgressDialog prgDialog = new ProgressDialog(ctx);
        prgDialog.setMessage(ctx.getString(R.string.received_items_title));
        prgDialog.show();

        if (find.geteTravel() != null) {
            // The travel is created first because its new row id is needed to link its attachments
            // and posts.
            long id_new_travel = mTravel.create(find.geteTravel());

            //mantengo la lista degli allegati da scaricare
            ArrayList<EAttachment> eAttachments = new ArrayList<>();
            if (find.geteTravel().geteAttachments() != null) {
                // This is the travel's own list, not a copy, so post attachments added below are
                // also appended to it; only when the travel has none does a fresh empty list
                // collect them.
                eAttachments = find.geteTravel().geteAttachments();

                //aggiorno referenza viaggio sugli allegati del viaggio
                for (EAttachment eAttachment : find.geteTravel().geteAttachments()) {
                    eAttachment.setId_travel((int) id_new_travel);
                }
            }

            //salvo post associati al viaggio
            if (find.geteTravel().getePostArrayList() != null) {
                for (EPost ePost : find.geteTravel().getePostArrayList()) {
                    // Each post is linked to the new travel before it is created, and the post's
                    // new id is then stamped on its own attachments.
                    ePost.setId_travel((int) id_new_travel);
                    long id_new_post = mPost.create(ePost);

                    //allegati nei post
                    if (ePost.geteAttachments() != null) {
                        for (EAttachment eAttachment : ePost.geteAttachments()) {
                            eAttachment.setId_post((int) id_new_post);
                            // Collected so that travel and post attachments are downloaded in a
                            // single chain.
                            eAttachments.add(eAttachment);
                        }
                    }
                }
            }

            // Runs asynchronously from index 0; this method goes on before any download finishes.
            saveAttachments(find, eAttachments, 0, prgDialog);
        } else {
            // Reached when there is no travel, so the post is set (checked above).
            long id_new_post = mPost.create(find.getePost());

            if (find.getePost().geteAttachments() != null) {
                for (EAttachment eAttachment : find.getePost().geteAttachments()) {
                    eAttachment.setId_post((int) id_new_post);
                }
            }

            // Passes null when the post has no attachments; saveAttachments then goes straight to
            // dismissing the dialog and notifying ShareActivity.
            saveAttachments(find, find.getePost().geteAttachments(), 0, prgDialog);
        }

        // The row is removed at once while downloads may still be running; notifyDataSetChanged
        // redraws the whole list instead of animating one removal.
        eFinds.remove(find);
        notifyDataSetChanged();
    }

    /**
     * procedura per scaricare e salvare gli allegati di un elemento ricevuto
     *
     * @param eAttachments
     * @param position
     */
    private void saveAttachments(final EFind item, final ArrayList<EAttachment> eAttachments, final int position, final ProgressDialog prgDialog) {
        // Works by index: each call handles the attachment at position and the next call comes
        // from the download callbacks, so only one download runs at a time. With three attachments
        // the calls use positions 0, 1 and 2, then position 3 falls to the else branch. A null or
        // empty list goes straight to the else branch.
        if (eAttachments != null && eAttachments.size() > position) {
            //recupero allegato attuale
            final EAttachment eAttachment = eAttachments.get(position);

            //immagine caricata precedentemente
            final String finalRemote_file = user.getUid() + "/" + eAttachment.getPath();
            final StorageReference photoRef = storageReference.child(finalRemote_file);

            // Local copies go into a folder named after the app at the root of external storage.
            final File localDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ctx.getResources().getString(R.string.app_name));
            final File localFile = new File(localDir, eAttachment.getPath());

            // An attachment whose path resolves outside localDir, such as one with a "../" segment
            // climbing above it, is skipped without a download or a database row, and the chain
            // moves to the next one.
            if (!isInsideFolder(localDir, localFile)) {
                //allegato successivo
                saveAttachments(item, eAttachments, position + 1, prgDialog);
                return;
            }

            // getFile writes the download straight into localFile; the chain then continues from
            // the success or the failure listener.
            photoRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    //salvo l'allegato nel db locale
                    eAttachment.setPath("file://" + localFile.toString());
                    mAttachment.create(eAttachment);

                    //rimuovo allegato
                    ((ShareActivity) ctx).removeAttachment(finalRemote_file);

                    //allegato successivo
                    saveAttachments(item, eAttachments, position + 1, prgDialog);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // On failure the attachment gets no local record; both the remote path and the
                    // error text are shown, and the remaining attachments are still tried.
                    Toast.makeText(ctx, finalRemote_file, Toast.LENGTH_LONG).show();
                    Toast.makeText(ctx, exception.toString(), Toast.LENGTH_LONG).show();

                    //allegato successivo
                    saveAttachments(item, eAttachments, position + 1, prgDialog);
                }
            });

        } else {
            // Reached once position passes the last index, after every attachment has succeeded,
            // failed or been skipped.
            prgDialog.dismiss();

            //rimuovo l'item
            ((ShareActivity) ctx).removeReceivedItem(item, false);
        }
    }


    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * appended so a sibling folder whose name only starts with dir's name does not count as
     * inside, and a file equal to dir itself returns false. An IOException while resolving counts
     * as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return eFinds.size();
    }

}
