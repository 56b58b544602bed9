/*
 * Tests backup and restore. A travel is saved, backed up, deleted and brought back by restore. The
 * error toasts for a missing backup and for a failed copy are also checked. Data goes through the
 * base's travels() into the database that setUpApp resets, and the backup screen's buttons are
 * clicked directly.
 */
package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import it.galvedex.entity.ETravel;
import it.galvedex.model.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J26: backup to external storage and the Drive folder, and restore from it.
 */
public class BackupTest extends AppTestBase {

    private static String name(ArrayList<ETravel> list) {
        // Reduces a travel list to one string that can be compared. With exactly one travel this
        // is its name; otherwise it is the count, e.g. "0 travels" or "2 travels".
        return list.size() == 1 ? list.get(0).getName() : list.size() + " travels";
    }

    @Test
    public void backupThenRestoreBringsBackADeletedTravel() {
        long id = travels().create(new ETravel(0, "Lisbon", 1000L, 2000L, "#ff336699", 0, 0, null, null, 0, "Lisbon"));

        BackupActivity backup = start(BackupActivity.class);
        backup.findViewById(R.id.BackupBT).performClick();
        assertEquals(backup.getString(R.string.backup_done), lastToast());
        // After a backup, the Drive list shows one row titled with the backup file name.
        assertEquals(Arrays.asList(BackupActivity.BACKUP_FILE_NAME), texts(list(backup, R.id.DriveRV), R.id.TitleTV));

        travels().delete(id, true);
        // The delete leaves no travels, so the restore below is what brings "Lisbon" back.
        assertEquals("0 travels", name(travels().getItems(0, 0)));
        backup.findViewById(R.id.RestoreBT).performClick();
        assertEquals(backup.getString(R.string.restore_done), lastToast());
        Intent next = nextStarted(backup);
        // A restore sends the user on to MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The travel is read through new models, after the restore.
        assertEquals("Lisbon", name(travels().getItems(0, 0)));
    }

    @Test
    public void missingBackupAndFailedCopyAreReported() {
        BackupActivity backup = start(BackupActivity.class);
        backup.findViewById(R.id.RestoreBT).performClick();
        assertEquals(backup.getString(R.string.error_no_backup), lastToast());
        // With no backup, no screen is started.
        assertNull(nextStarted(backup));

        // An earlier backup exists, then the database file is gone: the copy fails and the old
        // file must not be reported as a new backup.
        backup.findViewById(R.id.BackupBT).performClick();
        assertEquals(backup.getString(R.string.backup_done), lastToast());
        // With the database file gone, the second copy has nothing to copy, while the first
        // backup's file is still in place.
        assertTrue(app.getDatabasePath(DatabaseHelper.DATABASE_NAME).delete());
        backup.findViewById(R.id.BackupBT).performClick();
        // The toast must report the failure even though an older backup file exists.
        assertEquals(backup.getString(R.string.backup_failed), lastToast());
    }
}
