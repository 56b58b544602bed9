/*
 * Binds a list of travel entries to RecyclerView rows that show each travel's name and its from/to
 * date range. Each row has three tap targets. The row opens the details screen for that travel.
 * The share icon opens a share dialog if a Firebase user is signed in, and a login prompt
 * otherwise. For pro users who have storage permission, the PDF icon writes the travel and its
 * posts as a PDF to external storage and opens it in a viewer. Non-pro users get an upgrade dialog
 * instead. ctx is used for resources and for starting activities. fragmentActivity supplies the
 * fragment manager and receives permission requests.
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
import it.galvedex.R;
import it.galvedex.TravelActivity;
import it.galvedex.TravelDetailsActivity;
import it.galvedex.entity.EPost;
import it.galvedex.entity.ETravel;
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
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor keeps the caller's list without copying it, so later changes to that list show
 * up only after the caller calls one of this adapter's notify methods.
 */
public class LTravel extends RecyclerView.Adapter<LTravel.MyViewHolder> {

    /**
     * Request code sent with the storage permission request. The result callback goes to
     * fragmentActivity, not to this adapter.
     */
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;
    private List<ETravel> eTravel;
    private MTravel mTravel;
    private MPost mPost;
    private Context ctx;
    private FragmentActivity fragmentActivity;
    private MContenutoSherato mContenutoSherato;
    private StorageReference mStorageRef;
    private ETravel selectedTravel;

    /**
     * Set once at construction. It decides whether the PDF icon exports the travel or shows the
     * upgrade dialog.
     */
    private boolean pro_version;

    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row does not search
     * the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView nameTV, dateTV;
        public ImageView pdfIV;
        public final ImageView shareIV;
        public RelativeLayout itemLL;
        public MyViewHolder(View view){
            super(view);
            itemLL = (RelativeLayout) view.findViewById(R.id.ItemLL);
            nameTV = (TextView) view.findViewById(R.id.ItemNameTV);
            dateTV = (TextView) view.findViewById(R.id.ItemDateTV);
            shareIV = (ImageView) view.findViewById(R.id.ItemShareIV);
            pdfIV = (ImageView) view.findViewById(R.id.ItemPdfIV);

        }
    }

    /**
     * Stores every collaborator as given, with no null checks. The models and the storage
     * reference are only passed on to the share dialog and to the post query in printPdf.
     */
    public LTravel(Context context, FragmentActivity activity, MContenutoSherato mContenutoSherato, List<ETravel> list, MTravel mTravel, MPost mPost, StorageReference mStorageRef, boolean pro_version){
        ctx = context;
        fragmentActivity = activity;
        this.mContenutoSherato = mContenutoSherato;
        eTravel = list;
        this.mTravel = mTravel;
        this.mPost = mPost;
        this.mStorageRef = mStorageRef;
        this.pro_version = pro_version;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_travel, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the listeners below capture this position's entry. A recycled holder
        // gets new listeners on every bind, so each tap acts on the holder's most recent item.
        final ETravel item = eTravel.get(position);
        // A null entry sets nothing, so the row keeps the text and listeners from whatever was
        // last bound to that holder.
        if(item != null) {
            RandomAlpha.setRandomAlpa(ctx, holder.itemLL, item.getColor());
            holder.nameTV.setText(item.getName());
            // Both ends use the same dd-MM-yyyy pattern and are joined by " / ".
            holder.dateTV.setText(Data.getStringData(item.getDate_from(), "dd-MM-yyyy")+" / "+Data.getStringData(item.getDate_to(), "dd-MM-yyyy"));
            holder.pdfIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pro check comes first, so non-pro users are never asked for storage
                    // permission.
                    if (pro_version) {
                        // If either permission is missing, both are requested together. This
                        // branch does not call printPdf, so a PDF is written only on a click made
                        // while both permissions are already granted.
                        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                    fragmentActivity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_EXTERNAL_STORAGE
                            );
                        } else {
                            printPdf(item);
                        }
                    }else{
                        openPopupProVersion();
                    }
                }
            });
            holder.shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sign-in state is checked on every tap, so signing in later enables
                    // sharing without rebinding the row.
                    if(FirebaseAuth.getInstance().getCurrentUser() == null){
                        openPopupLogin();
                    }else {
                        openPopupShare(item);
                    }
                }
            });
            holder.itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras use keys declared in PostActivity, so TravelDetailsActivity has
                    // to read them under those same keys.
                    Intent intent = new Intent(ctx, TravelDetailsActivity.class);
                    intent.putExtra(PostActivity.ID_TRAVEL, item.getId());
                    intent.putExtra(PostActivity.POST_COLOR, item.getColor());
                    ctx.startActivity(intent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this throws.
        return eTravel.size();
    }

    /**
     * Builds the PDF in order: the header table, a separator line, the upper-cased title, the date
     * line, and then a notes table if the travel has posts. It then closes the document and opens
     * the file in a viewer. Any exception stops the export and is only printed. A file that was
     * already created stays on disk.
     */
    private void printPdf(ETravel travel){
        try{
            //write file on phone
            File traveldDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ctx.getResources().getString(R.string.app_name), "pdf");
            // The result of mkdirs is not checked. If the directory cannot be made, the
            // FileOutputStream below throws and the catch block handles it.
            if (!traveldDir.exists()) {
                traveldDir.mkdirs();
                Log.i("LOG", "Pdf Directory created");
            }

            // The file name comes from the travel name ("/" becomes "-"), so exporting the same
            // travel again overwrites the earlier PDF.
            File myFile = new File(traveldDir+"/" +travel.getName().replace("/", "-")+".pdf");
            FileOutputStream outputStream = new FileOutputStream(myFile);
            Document document = new Document();
            // The writer has to be bound to the document before document.open(). The bytes go to
            // outputStream and are finished by document.close().
            PdfWriter.getInstance(document, outputStream);

            // This one colour is reused for the title fonts, the separator line and the left
            // border of each post cell.
            BaseColor titleBasecolor = WebColors.getRGBColor("#0E4887");
            // Font sizes: 30 for the travel name, 24 for the notes heading, 10 for the header
            // text, 18 for field labels, and 16 for values and the date line, which uses the
            // default colour.
            Font Tfont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 30, Font.NORMAL, titleBasecolor);
            Font Tfont1 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 24, Font.NORMAL, titleBasecolor);
            Font Tfont2 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 10, Font.NORMAL, titleBasecolor);
            Font Tfont3 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 18, Font.NORMAL, titleBasecolor);
            Font Tfont4 = FontFactory.getFont(FontFactory.TIMES_ROMAN, 16, Font.NORMAL);
            document.open();

            PdfPTable table = new PdfPTable(3);
            table.setWidthPercentage(100);
            // The relative widths 45:10:45 put the logo in a narrow middle column between two
            // equal text columns. A width percentage of 100 spans the full width between the page
            // margins.
            table.setWidths(new int[]{45, 10, 45});
            table.addCell(Pdf.createTextCell("Travel Notes App \n www.app.example", Tfont2, Element.ALIGN_RIGHT));
            table.addCell(Pdf.createImageCell(Images.saveLogo(ctx)));
            table.addCell(Pdf.createTextCell("@sample_handle \n #samplehashtag", Tfont2, Element.ALIGN_LEFT));
            table.setSpacingAfter(10);
            document.add(table);

            LineSeparator separator = new LineSeparator();
            separator.setLineColor(titleBasecolor);
            separator.setLineWidth(4);
            document.add(new Chunk(separator));

            // toUpperCase() without an argument uses the device's default locale.
            Paragraph paragraph = new Paragraph(travel.getName().toUpperCase(), Tfont);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(paragraph);

            Paragraph p1 = new Paragraph(ctx.getString(R.string.date_from)+":"+Data.getStringData(travel.getDate_from(), "dd-MM-yyyy")+" / "
            +ctx.getString(R.string.date_to)+":"+Data.getStringData(travel.getDate_to(), "dd-MM-yyyy"), Tfont4);
            p1.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(p1);

            // Fetches the posts for this travel by id. If none come back, the whole notes section
            // is skipped and the document ends after the date line.
            ArrayList<EPost> ePostAL = mPost.getFromDate(travel.getId(), 0, 0, 1);
            if(ePostAL.size()>0) {

                // The two blank paragraphs act as vertical space before the notes heading.
                document.add(new Paragraph(" "));document.add(new Paragraph(" "));

                Paragraph paragraph2 = new Paragraph(ctx.getString(R.string.note) + ":", Tfont1);
                paragraph2.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(paragraph2);


                Paragraph emptyP1 = new Paragraph(" ");
                document.add(emptyP1);

                // Two equal columns, with each post filling one cell, so posts are laid out two
                // per row.
                PdfPTable table1 = new PdfPTable(2);
                table1.setWidthPercentage(100);
                table1.setWidths(new int[]{1, 1});
                table1.setSpacingAfter(20);

                // Counts the posts added so far. Its parity decides when a spacer row or a filler
                // cell is needed.
                int nElem = 0;
                for (EPost ePost : ePostAL) {
                    nElem++;

                    // Only a left border is drawn, 4 points wide in the title colour, with 10
                    // points of padding. setLeading(25, 0) gives a fixed leading with no font-size
                    // multiple.
                    PdfPCell cell4 = new PdfPCell();
                    cell4.setLeading(25, 0);
                    cell4.setPadding(10);
                    cell4.setBorderColor(titleBasecolor);
                    cell4.setBorder(Rectangle.LEFT);
                    cell4.setBorderWidth(4);

                    // Each cell holds five label/value lines in this order: title, date, note,
                    // address, city. Each label is in the 18 point coloured font and each value in
                    // the 16 point font.
                    Paragraph phrase9 = new Paragraph();
                    phrase9.setLeading(25, 0);

                    Chunk chunk91 = new Chunk(ctx.getString(R.string.title) + ":", Tfont3);
                    Chunk chunk92 = new Chunk(ePost.getTitle(), Tfont4);
                    phrase9.add(chunk91);
                    phrase9.add(chunk92);
                    cell4.addElement(phrase9);

                    Paragraph phrase11 = new Paragraph();
                    phrase11.setLeading(25, 0);
                    Chunk chunk111 = new Chunk(ctx.getString(R.string.date) + ":", Tfont3);
                    // Unlike the travel's dates, the post date includes the time of day.
                    Chunk chunk112 = new Chunk(Data.getStringData(ePost.getDate_time(), "dd-MM-yyyy HH:mm") , Tfont4);
                    phrase11.add(chunk111);
                    phrase11.add(chunk112);
                    cell4.addElement(phrase11);

                    Paragraph phrase8 = new Paragraph();
                    phrase8.setLeading(25, 0);
                    Chunk chunk81 = new Chunk(ctx.getString(R.string.note) + ":", Tfont3);
                    Chunk chunk82 = new Chunk(ePost.getNote(), Tfont4);
                    phrase8.add(chunk81);
                    phrase8.add(chunk82);
                    cell4.addElement(phrase8);

                    Paragraph phrase10 = new Paragraph();
                    phrase10.setLeading(25, 0);
                    Chunk chunk101 = new Chunk(ctx.getString(R.string.address) + ":", Tfont3);
                    Chunk chunk102 = new Chunk(ePost.getAddress(), Tfont4);
                    phrase10.add(chunk101);
                    phrase10.add(chunk102);
                    cell4.addElement(phrase10);

                    Paragraph phrase12 = new Paragraph();
                    phrase12.setLeading(25, 0);
                    Chunk chunk121 = new Chunk(ctx.getString(R.string.city) + ":", Tfont3);
                    Chunk chunk122 = new Chunk(ePost.getCity(), Tfont4);
                    phrase12.add(chunk121);
                    phrase12.add(chunk122);
                    cell4.addElement(phrase12);

                    table1.addCell(cell4);

                    // After every second post the row is full, so two empty borderless cells add a
                    // spacer row. For example, with 3 posts: posts 1 and 2 fill row 1, nElem
                    // becomes 2 and row 2 becomes the spacer, and post 3 starts row 3.
                    if(nElem %2 ==0){
                        PdfPCell cell5 = new PdfPCell();
                        cell5.setLeading(20, 0);
                        cell5.setBorder(Rectangle.NO_BORDER);
                        cell5.addElement(new Paragraph(" "));
                        table1.addCell(cell5);
                        table1.addCell(cell5);

                    }
                }
                //if elements are odd, is alignement is left
                if(nElem %2 !=0){
                    // With an odd count the last row holds a single post, and this empty cell
                    // completes it. In the 3-post example, nElem is 3, so one filler goes next to
                    // post 3. iText's PdfPTable does not render an incomplete final row by
                    // default.
                    PdfPCell cell5 = new PdfPCell();
                    cell5.setBorder(Rectangle.NO_BORDER);
                    cell5.addElement(new Paragraph(" "));
                    table1.addCell(cell5);
                }

                document.add(table1);
            }

            // The document must be closed before the viewer is launched, so the file on disk is
            // complete.
            document.close();
            Intent target = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets ctx start the viewer even when ctx is not an Activity context.
            // NO_HISTORY keeps the viewer off the back stack once the user leaves it.
            target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The authority must match the FileProvider declared for the app. Together with the
            // read-grant flag, the content URI lets the viewer open the file without its own
            // storage permission.
            Uri fileUri = GenericFileProvider.getUriForFile(
                    ctx,
                    ctx.getPackageName() + ".provider", myFile);
            target.setDataAndType(fileUri,"application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // If no installed app handles application/pdf, startActivity throws
            // ActivityNotFoundException, which the catch block below only prints.
            ctx.startActivity(target);
        }catch(Exception e){
            // Every failure ends here with only a stack trace, and the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * For a null travel a toast is shown instead of the dialog. The share dialog gets the models
     * and the storage reference, and it is shown under the tag "dialog", the same tag the other
     * popups use.
     */
    public void openPopupShare(ETravel travel){
        if (travel != null) {
            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            PShare shareDialog = PShare.newInstance(ctx, fragmentActivity, mContenutoSherato, mTravel, mPost, travel, null, mStorageRef);
            shareDialog.show(fm, "dialog");
        }else{
            Toast.makeText(ctx, R.string.error_share_item_2, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when ctx is a TravelActivity. With any other context the buy button does nothing
     * further.
     */
    private DialogInterface.OnClickListener buyProVersionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            if(ctx instanceof TravelActivity) {
                ((TravelActivity) ctx).openBuyProVersion();
            }
        }
    };

    public void openPopupProVersion(){
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        // The positive button is wired to buyProVersionListener. The negative-button argument is
        // null.
        PDynamicSelect popupLogin = PDynamicSelect.newInstance(
                ctx,
                R.string.title_pro_feature,
                ctx.getString(R.string.message_pro_feature),
                R.string.buy_now,
                R.string.cancel,
                buyProVersionListener, null
                );
        popupLogin.show(fm, "dialog");
    }

    /**
     * The positive button of the login prompt opens the login screen.
     */
    private DialogInterface.OnClickListener positive_login_listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            openLogin();
        }
    };

    public void openPopupLogin(){
        FragmentManager fm = fragmentActivity.getSupportFragmentManager();
        PDynamicSelect popupLogin = PDynamicSelect.newInstance(
                ctx,
                R.string.title_login,
                ctx.getString(R.string.message_login),
                R.string.message_positive,
                R.string.message_negative,
                positive_login_listener, null
        );
        popupLogin.show(fm, "dialog");
    }

    private void openLogin(){
        // The intent is built with fragmentActivity but started through ctx without NEW_TASK, so
        // ctx must be an Activity context here.
        Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
        ctx.startActivity(loginIntent);
    }

}
