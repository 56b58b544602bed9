/*
 * Shows a travel's posts as cards with a title and a date, each offering three actions. A tap on
 * the card opens the post details. The share icon opens a share dialog for a signed-in user, or a
 * login prompt otherwise. The pdf icon exports the post to a PDF and opens it in a viewer. That
 * export is gated first by pro_version, which otherwise shows a purchase prompt, then by the
 * external storage permissions. The travel, post and shared-content models and the storage
 * reference are used only to build the share dialog.
 */
package it.galvedex.list;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.StorageReference;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import it.galvedex.LoginActivity;
import it.galvedex.PostActivity;
import it.galvedex.PostDetailsActivity;
import it.galvedex.R;
import it.galvedex.TravelDetailsActivity;
import it.galvedex.entity.EPost;
import it.galvedex.model.MContenutoSherato;
import it.galvedex.model.MPost;
import it.galvedex.model.MTravel;
import it.galvedex.popup.PDynamicSelect;
import it.galvedex.popup.PShare;
import it.galvedex.utils.Data;
import it.galvedex.utils.GenericFileProvider;
import it.galvedex.utils.Images;
import it.galvedex.utils.Pdf;
import it.galvedex.utils.RandomAlpha;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class LPost extends RecyclerView.Adapter<LPost.MyViewHolder> {

    /**
     * Request code sent with the storage permission request; the answer is delivered to
     * fragmentActivity, not to this adapter.
     */
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;

    private Context ctx;
    private FragmentActivity fragmentActivity;
    private MTravel mTravel;
    private MPost mPost;
    private MContenutoSherato mContenutoSherato;
    private List<EPost> ePost;
    private StorageReference mStorageRef;
    /**
     * Chooses between exporting and showing the purchase prompt; set only in the constructor, so
     * it holds for the adapter's whole life.
     */
    private boolean pro_version;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLL;
        public TextView nameTV;
        public TextView dateTV;
        public final ImageView shareIV;
        public ImageView pdfIV;

        public MyViewHolder(View view) {
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
            dateTV = (TextView) view.findViewById(R.id.ItemDateTV);
            shareIV = (ImageView) view.findViewById(R.id.ItemShareIV);
            pdfIV = (ImageView) view.findViewById(R.id.ItemPdfIV);
        }
    }

    public LPost(Context ctx, FragmentActivity fragmentActivity, MTravel mTravel, MPost mPost, MContenutoSherato mContenutoSherato, List<EPost> ePost, StorageReference mStorageRef, boolean pro_version) {
        this.ctx = ctx;
        this.fragmentActivity = fragmentActivity;
        this.mTravel = mTravel;
        this.mPost = mPost;
        this.mContenutoSherato = mContenutoSherato;
        this.ePost = ePost;
        this.mStorageRef = mStorageRef;
        this.pro_version = pro_version;
    }

    @Override
    public LPost.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);

        return new LPost.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final EPost item = ePost.get(position);

        if(item != null) {
            RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.getColor());

            holder.nameTV.setText(item.getTitle());

            // The newline in the pattern puts the time on a second line under the date.
            holder.dateTV.setText(Data.getStringData(item.getDate_time(), "dd-MM-yyyy\nHH:mm"));

            holder.pdfIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pro_version) {
                        //esecuzione del permesso per il salvataggio su memoria esterna
                        if (ActivityCompat.checkSelfPermission(ctx,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ctx,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Both permissions are needed. If either is missing, they are
                            // requested and nothing is exported on this tap, so the user must tap
                            // again after granting.
                            ActivityCompat.requestPermissions(fragmentActivity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_EXTERNAL_STORAGE);
                        } else {
                            printPdf(item);
                        }
                    } else {
                        openPopupProVersion();
                    }
                }
            });

            holder.shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a signed-in user; with none, the login prompt is shown
                    // instead.
                    if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                        openPopupLogin();
                    } else {
                        openPopupShare(item);
                    }
                }
            });

            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same id and color extras that the popup adapter sends when opening
                    // details.
                    Intent intent = new Intent(ctx, PostDetailsActivity.class);
                    intent.putExtra(PostActivity.ID_POST, item.getId());
                    intent.putExtra(PostActivity.POST_COLOR, item.getColor());
                    ctx.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return ePost.size();
    }

    /**
     * Builds the PDF in order: header table, colored rule, title, date, then a bordered box with
     * note, address and city. It closes the document before handing the file to a viewer. Any
     * exception, such as a failed write or no app able to show a PDF, is caught and only printed,
     * so the user sees no message.
     */
    private void printPdf(EPost item){
        try {
            // The target folder is <external storage>/<app name>/pdf. mkdirs also creates missing
            // parents and its result is not checked, so a failed create shows up later as an
            // exception when the stream is opened.
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + ctx.getResources().getString(R.string.app_name), "pdf");

            if (!path.exists()) {
                path.mkdirs();
                Log.i("LOG", "Pdf Directory created");
            }

            // The file is named after the post title ("/" becomes "-", so "Rome/Pisa" gives
            // "Rome-Pisa.pdf"), so a second export of a post with the same title replaces the
            // earlier file.
            File file = new File(path + "/" + item.getTitle().replace("/", "-") + ".pdf");

            // Opening the stream creates the file or truncates an existing one.
            FileOutputStream output = new FileOutputStream(file);

            //Creazione File
            Document document = new Document();
            // Binds a writer to the document so that content added after open() goes to this
            // stream.
            PdfWriter.getInstance(document, output);

            //Creazione stile carattere

            BaseColor color = WebColors.getRGBColor("#0E4887");

            // The shared color is used for the title, footer and label fonts, the rule and the box
            // border; body text in fontBig keeps the default color.
            Font fontTitle = FontFactory.getFont(FontFactory.TIMES_ROMAN, 30, Font.NORMAL, color);
            Font fontFooter = FontFactory.getFont(FontFactory.TIMES_ROMAN, 10, Font.NORMAL, color);
            Font fontBigBold = FontFactory.getFont(FontFactory.TIMES_ROMAN, 18, Font.NORMAL, color);
            Font fontBig = FontFactory.getFont(FontFactory.TIMES_ROMAN, 16);

            //Apertura documento
            document.open();

            Paragraph paragraph;

            // The three header columns take 43:14:43 of the full page width, so the logo cell gets
            // 14% and each text cell 43%.
            PdfPTable table = new PdfPTable(3);
            table.setWidthPercentage(100); // Width 100%
            table.setWidths(new int[]{43,14,43});

            table.addCell(Pdf.createTextCell("Travel Notes App \n www.app-site.example", fontFooter, Element.ALIGN_RIGHT));
            table.addCell(Pdf.createImageCell(Images.saveLogo(ctx)));
            table.addCell(Pdf.createTextCell("@sample_handle \n #samplehashtag", fontFooter, Element.ALIGN_LEFT));

            // Leaves 10 points between the header table and the rule below it.
            table.setSpacingAfter(10f);

            document.add(table);

            LineSeparator line = new LineSeparator();
            line.setLineColor(color);
            // A 4-point rule in the shared color separates the header from the title.
            line.setLineWidth(4);
            document.add(new Chunk(line));

            //Intestazione file
            paragraph = new Paragraph(item.getTitle().toUpperCase(), fontTitle);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);
            // Empty paragraphs serve as vertical spacers.
            document.add( new Paragraph(" ") );

            paragraph = new Paragraph(Data.getStringData(item.getDate_time(), "dd-MM-yyyy HH:mm"), fontBig);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);

            document.add( new Paragraph(" ") );
            document.add( new Paragraph(" ") );

            //Creazione tabella contenente il testo della nota

            PdfPTable contentTable = new PdfPTable(1);
            contentTable.setWidthPercentage(100); // Width 100%
            contentTable.setWidths(new int[]{1});

            // cell text
            PdfPCell cell = new PdfPCell();
            cell.setPadding(10f);
            cell.setBorderColor(color);
            // Only the left edge of the box is drawn, as a 4-point bar in the shared color, with
            // 10 points of padding inside.
            cell.setBorder(Rectangle.LEFT);
            cell.setBorderWidth(4);

            //Inserimento nota in tabella
            paragraph = new Paragraph();
            // A fixed 25-point leading with no font-size multiple keeps the line spacing the same
            // for the bold label and the smaller value.
            paragraph.setLeading(25f, 0f);

            Chunk noteLabel = new Chunk(ctx.getString(R.string.note) + ":", fontBigBold);
            Chunk noteValue = new Chunk(item.getNote(), fontBig);

            paragraph.add(noteLabel);
            paragraph.add(noteValue);

            // All three label-value paragraphs go into this one cell, so they share the single
            // left border.
            cell.addElement(paragraph);

            // Inserimento indirizzo in tabella
            paragraph = new Paragraph();
            paragraph.setLeading(25f, 0f);

            Chunk addressLabel = new Chunk(ctx.getString(R.string.address) + ": ", fontBigBold);
            Chunk addressValue = new Chunk(item.getAddress(), fontBig);

            paragraph.add(addressLabel);
            paragraph.add(addressValue);

            cell.addElement(paragraph);

            // Inserimento città in tabella
            paragraph = new Paragraph();
            paragraph.setLeading(25f, 0f);

            Chunk cityLabel = new Chunk(ctx.getString(R.string.city) + ": ", fontBigBold);
            Chunk cityValue = new Chunk(item.getCity(), fontBig);

            paragraph.add(cityLabel);
            paragraph.add(cityValue);

            cell.addElement(paragraph);

            contentTable.addCell(cell);

            document.add(contentTable);

            //Chiusura file
            document.close();

            // The document has to be closed before this point so the viewer gets a complete file.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when ctx is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // getUriForFile needs a provider registered under the package name plus ".provider".
            // The read-grant flag added below lets the viewer open the content URI without storage
            // permission.
            Uri uri = GenericFileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
            intent.setDataAndType(uri, "application/pdf");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Apertura popup per la condivisione dell'articolo
    public void openPopupShare(EPost item){
        // A null item only gets an error toast.
        if(item != null) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            // Passes the models and storage reference from the constructor to the dialog along
            // with the post.
            PShare publish = PShare.newInstance(ctx, fragmentActivity,
                    mContenutoSherato, mTravel, mPost, null,
                    item, mStorageRef);
            publish.show(fm, "dialog");
        } else {
            Toast.makeText(ctx, R.string.error_share_item_2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As a field initializer, this listener is set during construction, before any bind. It opens
     * the purchase screen only when ctx is a PostActivity or a TravelDetailsActivity; for any
     * other context it does nothing.
     */
    private DialogInterface.OnClickListener buyProVersionListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if(ctx instanceof PostActivity)
                ((PostActivity)ctx).openBuyProVersion();
            else if (ctx instanceof TravelDetailsActivity)
                ((TravelDetailsActivity)ctx).openBuyProVersion();

        }
    };

    /**
     * The positive button runs buyProVersionListener, and the negative button gets no listener.
     */
    public void openPopupProVersion(){
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        PDynamicSelect dialog = PDynamicSelect.newInstance(ctx, R.string.title_pro_feature,
                ctx.getString(R.string.message_pro_feature), R.string.buy_now, R.string.cancel, buyProVersionListener, null);
        dialog.show(fm, "dialog");
    }


    public void openPopupLogin(){
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        PDynamicSelect dialog = PDynamicSelect.newInstance(ctx, R.string.title_login, ctx.getString(R.string.message_login), R.string.message_positive, R.string.message_negative, positive_login_listener, null);
        dialog.show(fm, "dialog");
    }

    /**
     * Declared below openPopupLogin, but field initializers run at construction, so it is already
     * set whenever that method runs.
     */
    private DialogInterface.OnClickListener positive_login_listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            openLogin();
        }
    };

    private void openLogin(){
        // The intent is built with fragmentActivity but started through ctx.
        Intent intent = new Intent(fragmentActivity, LoginActivity.class);
        ctx.startActivity(intent);
    }
}
