package it.galvedex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.list.LDrive;
import it.galvedex.model.DatabaseHelper;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;

import java.io.File;
import java.io.IOException;

/**
 * Backup of the database: a copy on external storage that is also uploaded to the Drive app
 * folder (listed with LDrive), and the restore of that copy.
 */
public class BackupActivity extends AppCompatActivity {

    /**
     * Name of the backup file on external storage and in the Drive app folder.
     */
    public static final String BACKUP_FILE_NAME = "travelapp_backup.db";
    private static final int MY_PERMISSIONS_EXTERNAL_STORAGE = 1;

    private ReverseDrawerLayout reverseDrawerLayout;
    private RecyclerView driveRV;
    private DriveFolder driveFolder;
    private MetadataBuffer metadataBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setElements();
        takePermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
        setList();
    }

    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END)) {
            reverseDrawerLayout.openDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (metadataBuffer != null) metadataBuffer.release();
    }

    /**
     * The backup file is written to external storage, as in ShareActivity.
     */
    public void takePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL_STORAGE);
    }

    private void setElements() {
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
        driveRV = findViewById(R.id.DriveRV);
        driveFolder = DriveFolder.getAppFolder(this);
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.menu_11), false,
                null, null, null, null, null, null, null, null, R.drawable.app_sfondo_03, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /**
     * Lists the backups in the Drive app folder.
     */
    private void setList() {
        MetadataBuffer old = metadataBuffer;
        metadataBuffer = driveFolder.listChildren();
        driveRV.setAdapter(new LDrive(this, this, metadataBuffer));
        driveRV.setLayoutManager(new LinearLayoutManager(this));
        if (old != null) old.release();
    }

    /**
     * On click: copies the database to external storage, uploads the copy to the Drive app folder
     * and lists it.
     */
    public void backup(View v) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
        // Writes still held in the write-ahead log go into the database file before it is copied.
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();

        // exportDatabase takes the database path relative to the data directory.
        File database = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        String relativePath = Environment.getDataDirectory().toPath().relativize(database.toPath()).toString();
        boolean done = databaseHelper.exportDatabase(BACKUP_FILE_NAME, relativePath)
                && driveFolder.upload(new File(Environment.getExternalStorageDirectory(), BACKUP_FILE_NAME)) != null;

        Toast.makeText(this, done ? R.string.backup_done : R.string.backup_failed, Toast.LENGTH_SHORT).show();
        setList();
    }

    /**
     * On click: fetches the Drive copy (when there is one) to external storage and puts that file
     * in place of the database.
     */
    public void restore(View v) {
        File backupFile = new File(Environment.getExternalStorageDirectory(), BACKUP_FILE_NAME);
        for (Metadata metadata : metadataBuffer) {
            if (BACKUP_FILE_NAME.equals(metadata.getTitle()))
                driveFolder.download(metadata, backupFile);
        }
        if (!backupFile.exists()) {
            Toast.makeText(this, R.string.error_no_backup, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean restored;
        try {
            restored = DatabaseHelper.getInstance(this).importDatabase(
                    getDatabasePath(DatabaseHelper.DATABASE_NAME).getAbsolutePath(), backupFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.restore_failed, Toast.LENGTH_SHORT).show();
            openMain();
            return;
        }
        Toast.makeText(this, restored ? R.string.restore_done : R.string.error_no_backup, Toast.LENGTH_SHORT).show();
        openMain();
    }

    /**
     * importDatabase closes the shared database that the models of the open screens hold, so the
     * app starts again from the main screen and every screen opens the database anew.
     */
    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
