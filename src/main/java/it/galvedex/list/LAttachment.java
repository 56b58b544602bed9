/*
 * RecyclerView adapter for a list of attachments. Image paths are shown through Universal Image
 * Loader with share and post buttons; other files get a PDF, DOC or generic icon, their name and a
 * share button. Tapping a row opens the gallery at that position for images, or an ACTION_VIEW
 * intent for other files. A long press inside AttachmentsActivity turns on delete checkboxes whose
 * states go into the caller's items_delete array by position. Posting checks for a Firebase user,
 * then shows a privacy popup whose positive listener uploads selected_image through
 * Json.sendImage.
 */
package it.galvedex.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.galvedex.AttachmentsActivity;
import it.galvedex.GalleryActivity;
import it.galvedex.LoginActivity;
import it.galvedex.R;
import it.galvedex.entity.EAttachment;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PopupPhotoPrivacy;
import it.galvedex.utils.Images;
import it.galvedex.utils.Json;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Entita per la gestione della presentazione degli allegati
 */
public class LAttachment extends RecyclerView.Adapter<LAttachment.MyViewHolder> {

    /**
     * Backing list; its size is the item count and its indexes must line up with items_delete.
     */
    private List<EAttachment> eAttachment;
    private Context ctx;
    private android.support.v4.app.FragmentActivity fragmentActivity;
    /**
     * The array object the caller passed in, indexed by adapter position, so checkbox changes are
     * visible to the caller; it must be at least as long as the list.
     */
    private boolean[] items_delete;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * False until a long press in AttachmentsActivity; it sets checkbox visibility only for rows
     * bound after it changes.
     */
    private boolean display_checks;
    /**
     * Attachment chosen in openPopupPostImage and read later by positive_post_listener when the
     * popup is confirmed.
     */
    private EAttachment selected_image;
    private StorageReference mStorageRef;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLL;
        public TextView nameTV;
        public ImageView imegeIV;
        public ImageButton shareIV, postIV;
        public CheckBox deleteCB;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.NameTV);
            imegeIV = (ImageView) view.findViewById(R.id.ImageIV);
            shareIV = (ImageButton) view.findViewById(R.id.ShareIV);
            postIV = (ImageButton) view.findViewById(R.id.PostIV);
            deleteCB = (CheckBox) view.findViewById(R.id.DeleteCB);
        }
    }

    /**
     * Sets up the image loader right away, so options and imageLoader are ready before the first
     * bind.
     */
    public LAttachment(Context ctx, android.support.v4.app.FragmentActivity fragmentActivity, List<EAttachment> eAttachment, boolean[] items_delete, StorageReference mStorageRef) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.eAttachment = eAttachment;
        this.items_delete = items_delete;
        this.mStorageRef = mStorageRef;

        setImageLoader();
    }

    @Override
    public LAttachment.MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attachment, parent, false);
        return new LAttachment.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LAttachment.MyViewHolder holder, final int position) {
        holder.deleteCB.setVisibility((display_checks) ? View.VISIBLE : View.GONE);
        // The new listener is attached before setChecked. Restoring a recycled checkbox therefore
        // cannot fire the previous row's listener and overwrite that row's flag; here it only
        // writes back the same value.
        holder.deleteCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items_delete[position] = buttonView.isChecked();
            }
        });
        holder.deleteCB.setChecked(items_delete[position]);

        // Null entries still get their checkbox bound but no content or click handlers.
        final EAttachment item = eAttachment.get(position);

        if (item != null) {

            // Visualizzo l'immagine o il tipo di file se non immagine
            if (Images.checkImageFile(item.getPath())) {
                System.out.println(item.getPath());
                // ico_img shows while loading, on failure and for an empty path; the name label is
                // cleared because the image itself identifies the item.
                imageLoader.displayImage(item.getPath(), holder.imegeIV, options);
                holder.nameTV.setText("");

                holder.shareIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareImage(item);
                    }
                });
                holder.postIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting needs a signed-in Firebase user because postImage reads the
                        // current user's uid; without one the login popup opens instead.
                        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                            openPopupLogin();
                        } else {
                            openPopupPostImage(item);
                        }
                    }
                });
            } else {
                if (Images.checkPdfFile(item.getPath())) {
                    holder.imegeIV.setImageResource(R.drawable.ico_pdf);
                } else if (Images.checkDocFile(item.getPath())) {
                    holder.imegeIV.setImageResource(R.drawable.ico_doc);
                } else {
                    holder.imegeIV.setImageResource(R.drawable.ico_file);
                }

                holder.nameTV.setText(Images.splitFileName(item.getPath()));
                // Holders are recycled, so clearing the post listener keeps a file row from
                // holding the post action of an image row bound earlier.
                holder.postIV.setOnClickListener(null);
                holder.shareIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareFile(item);
                    }
                });
            }

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Images open the gallery with every attachment path and this adapter
                    // position, so the index matches the row: tapping row 2 passes position 2 and
                    // the full path array.
                    if (Images.checkImageFile(item.getPath())) {
                        Intent i = new Intent(ctx, GalleryActivity.class);
                        i.putExtra("position", position);
                        i.putExtra("immagini", getImages());

                        ctx.startActivity(i);
                    } else {
                        try {
                            File file = new File(item.getPath());

                            MimeTypeMap map = MimeTypeMap.getSingleton();
                            // The MIME type comes from the file extension and is null when
                            // unknown; any failure to start the viewer, such as no app for it,
                            // shows an error toast.
                            String type = map.getMimeTypeFromExtension(Images.getExtension(item.getPath()));

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), type);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            ctx.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(ctx, R.string.error_during_loading, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            holder.itemLL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only AttachmentsActivity gets the delete button; elsewhere the long press
                    // does nothing. Returning true consumes the long press, so no click follows
                    // it.
                    if (ctx instanceof AttachmentsActivity) {
                        display_checks = true;
                        ((AttachmentsActivity) ctx).displayDeleteButton(true);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return eAttachment.size();
    }

    /**
     * Builds a default configuration for the ImageLoader singleton and display options that cache
     * in memory and use ico_img for loading, failure and empty URIs.
     */
    public void setImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx).build();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ico_img)
                .showImageOnFail(R.drawable.ico_img)
                .showImageForEmptyUri(R.drawable.ico_img)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Metodo per il recupero del path delle immagini
     */
    private String[] getImages() {
        // One entry per attachment, files included, so index i holds the path at adapter position
        // i.
        String[] immagini = new String[eAttachment.size()];

        for (int i = 0; i < eAttachment.size(); i++) {
            immagini[i] = eAttachment.get(i).getPath();
        }

        return immagini;
    }

    private void shareImage(final EAttachment item) {
        try {
            // The indeterminate progress dialog opens on the calling thread and is dismissed in
            // the finally block whether sharing succeeds or fails.
            final ProgressDialog pd = ProgressDialog.show(ctx, "", ctx.getString(R.string.sharing), true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decodes the segment after the first colon of the path; a path with no
                        // colon throws, and that is caught and only logged.
                        String[] parts = item.getPath().split(":");

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        Bitmap bmp_original = BitmapFactory.decodeFile(parts[1], options);

                        Resources resources = ctx.getResources();
                        Bitmap bmp_logo = BitmapFactory.decodeResource(resources, R.drawable.travel_firma_trac);
                        // The logo is scaled to a square a quarter of the photo's width: for an
                        // 800×600 photo it becomes 200×200.
                        bmp_logo = Bitmap.createScaledBitmap(bmp_logo, bmp_original.getWidth() / 4, bmp_original.getWidth() / 4, false);

                        Bitmap bmp_sharing = Bitmap.createBitmap(bmp_original.getWidth(), bmp_original.getHeight(), bmp_original.getConfig());

                        // Disegno il logo nell'angolo in basso a destra dell'immagine
                        Canvas canvas = new Canvas(bmp_sharing);
                        canvas.drawBitmap(bmp_original, new Matrix(), null);
                        // The logo sits 20 pixels in from the right and bottom edges, so for
                        // 800×600 with a 200 px logo it is drawn at (580, 380).
                        canvas.drawBitmap(bmp_logo, bmp_original.getWidth() - bmp_logo.getWidth() - 20, bmp_original.getHeight() - bmp_logo.getHeight() - 20, null);

                        String dirPath = Environment.getExternalStorageDirectory().toString();
                        // Every share writes the same share.jpg at the root of external storage,
                        // replacing the previous one, as a JPEG at quality 85.
                        File image = new File(dirPath, "share.jpg");

                        FileOutputStream fout = new FileOutputStream(image);
                        bmp_sharing.compress(Bitmap.CompressFormat.JPEG, 85, fout);
                        fout.flush();
                        fout.close();

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dirPath + "/share.jpg"));
                        ctx.startActivity(Intent.createChooser(intent, "Share Image"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        pd.dismiss();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postImage(EAttachment item) {
        // Uploads the path under contest_images for the current user's uid; the post button's user
        // check keeps this from running with no one signed in.
        Json.sendImage(ctx,
                FirebaseAuth.getInstance().getCurrentUser().getUid(),
                "contest_images",
                item.getPath(),
                mStorageRef);
    }

    private void shareFile(EAttachment item) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The file is shared as is: its path is parsed straight into the stream URI and its type
        // is guessed from the extension.
        String type = map.getMimeTypeFromExtension(Images.getExtension(item.getPath()));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getPath()));
        intent.setType(type);
        ctx.startActivity(Intent.createChooser(intent, "Share File"));
    }

    private void openLogin() {
        Intent intent = new Intent(fragmentActivity, LoginActivity.class);
        ctx.startActivity(intent);
    }

    public void openPopupPostImage(EAttachment item) {
        // Stored because the popup's positive listener receives no item and needs to know what to
        // post.
        selected_image = item;

        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        PopupPhotoPrivacy dialog = PopupPhotoPrivacy.newInstance(this.ctx, fragmentActivity, positive_post_listener);
        dialog.show(fm, "dialog");
    }

    public void openPopupLogin() {
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        // No negative listener is given; only the positive answer acts, by opening LoginActivity.
        PDynamicSelect dialog = PDynamicSelect.newInstance(this.ctx, R.string.title_login, ctx.getString(R.string.message_login), R.string.message_positive, R.string.message_negative, positive_login_listener, null);
        dialog.show(fm, "dialog");
    }

    private View.OnClickListener positive_post_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            postImage(selected_image);
        }
    };

    private DialogInterface.OnClickListener positive_login_listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            openLogin();
        }
    };
}
