/*
 * Looks up every view of one notification card once, when the holder is built, so binding code
 * reuses these public fields instead of searching the layout again. Field names do not always
 * match their view ids. The content-type field holds the title view. The book content-type and
 * content-type-data fields hold the book title and author views.
 */
package com.telraria.magicbox.notification.model;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;

/**
 * The views of one notification card (notification_card_item).
 */
public class NotificationViewHolder extends RecyclerView.ViewHolder {

    public TextView textViewNotificationDate, textViewNotificationContentType, textViewNotificationMessage, textViewNotificationTime,
            textViewNotificationBookContentType, textViewNotificationContentTypedata, textviewNotificationRead;
    public ImageView imageviewContentTypeIcon, imageViewBook;
    public LinearLayout ll_OtherContentType;
    public CardView cardViewLayout;

    /**
     * Each cast assumes the inflated layout has a view with that id and type; a missing id leaves
     * the field null, and a view of another type throws ClassCastException here.
     */
    public NotificationViewHolder(View itemView) {
        super(itemView);
        textViewNotificationDate = (TextView) itemView.findViewById(R.id.textView_notification_date);
        cardViewLayout = (CardView) itemView.findViewById(R.id.cardView_notification);
        imageviewContentTypeIcon = (ImageView) itemView.findViewById(R.id.imageView_notification_icon);
        textViewNotificationContentType = (TextView) itemView.findViewById(R.id.textView_notification_title);
        textviewNotificationRead = (TextView) itemView.findViewById(R.id.textView_notification_read);
        textViewNotificationMessage = (TextView) itemView.findViewById(R.id.textView_notification_message);
        // ll_OtherContentType is the product block of the card, holding the book image, title and
        // author views.
        ll_OtherContentType = (LinearLayout) itemView.findViewById(R.id.linearLayout_notification_product);
        imageViewBook = (ImageView) itemView.findViewById(R.id.imageView_notification_book);
        textViewNotificationBookContentType = (TextView) itemView.findViewById(R.id.textView_notification_book_title);
        textViewNotificationContentTypedata = (TextView) itemView.findViewById(R.id.textView_notification_book_author);
        textViewNotificationTime = (TextView) itemView.findViewById(R.id.textView_notification_time);
    }
}
