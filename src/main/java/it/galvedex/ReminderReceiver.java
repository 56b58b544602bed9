package it.galvedex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import it.galvedex.entity.EAttachment;
import it.galvedex.entity.ENotification;
import it.galvedex.entity.EPost;
import it.galvedex.model.MAttachment;
import it.galvedex.model.MNotification;
import it.galvedex.model.MPost;
import it.galvedex.utils.Images;

import java.util.HashMap;

/**
 * Reminder check, run every minute by the alarm MainActivity sets: for each post with a reminder
 * due in the current minute it shows a system notification and stores it for NotificationActivity.
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Post times are whole minutes, so the current time is cut to its minute.
        long now = System.currentTimeMillis();
        long minute = now - now % 60000L;

        MAttachment mAttachment = new MAttachment(ctx);
        HashMap<EPost, Integer> posts = new MPost(ctx, mAttachment).getNotificationPost(minute);
        if (posts.isEmpty())
            return;

        MNotification mNotification = new MNotification(ctx);
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.reminders_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A tap on the notification opens the list of stored notifications.
        PendingIntent openList = PendingIntent.getActivity(ctx, 0, new Intent(ctx, NotificationActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        for (EPost ePost : posts.keySet()) {
            String text = (ePost.getNote() != null && !ePost.getNote().equals("")) ? ePost.getNote() : ePost.getAddress();
            long id = mNotification.create(new ENotification(0, ePost.getTitle(), text, getImage(mAttachment, ePost)));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ico_notifiche_menu)
                    .setContentTitle(ePost.getTitle())
                    .setContentText(text)
                    .setContentIntent(openList)
                    .setAutoCancel(true);
            notificationManager.notify((int) id, builder.build());
        }
    }

    /**
     * Path of the post's first image attachment, or null when it has none.
     */
    private String getImage(MAttachment mAttachment, EPost ePost) {
        for (EAttachment eAttachment : mAttachment.getFromIdElement(0, ePost.getId())) {
            if (eAttachment.getPath() != null && Images.checkImageFile(eAttachment.getPath()))
                return eAttachment.getPath();
        }
        return null;
    }
}
