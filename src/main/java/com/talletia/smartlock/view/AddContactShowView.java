/*
 * Builds one swipeable row for an emergency contact, fills its name and number from a
 * LockHelpFriend, and routes delete requests back to a ContactHandleListener. Swiping from the
 * right edge pulls out a delete panel, and a tap on that panel calls delete with the stored
 * number. A long press on the content goes through ContactLongClickListener and a confirm dialog
 * to the same delete call. When any row starts opening, listener.close() is called, and the row's
 * own close() collapses it only if it is fully open.
 */
package com.talletia.smartlock.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.welvitor.homecare.R;

import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

public class AddContactShowView {
    public final View itemView;
    public final SwipeLayout swipeLayout;
    public final LinearLayout deleteLayout;
    public final LinearLayout contentLayout;
    public final TextView nameView;
    public final TextView numberView;
    public final Context context;

    /**
     * The host implements this. delete gets the friend's number exactly as stored, not the
     * shortened text shown, and close is raised whenever this row starts to open.
     */
    public interface ContactHandleListener {
        void delete(String number);

        void close();
    }

    public AddContactShowView(final Context context, final LockHelpFriend friend, final ContactHandleListener listener) {
        this.context = context;
        itemView = View.inflate(context, R.layout.item_add_contacts, null);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.contact_layout);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.contact_delete_layout);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.contact_content_layout);
        nameView = (TextView) itemView.findViewById(R.id.contact_name);
        numberView = (TextView) itemView.findViewById(R.id.contact_number);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete(friend.getNumber());
            }
        });
        contentLayout.setOnLongClickListener(new ContactLongClickListener(this, listener, friend));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // Registering deleteLayout as the right-edge drag view lets the PullOut mode slide it in
        // beside the content as the row is dragged left.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right,deleteLayout);
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                listener.close();
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }
        });
        // The number field must have at least four characters, or the substring call below throws
        // StringIndexOutOfBoundsException.
        nameView.setText(friend.getName());
        // Numbers are kept with the "0086" country prefix (the contact picker adds it), which is
        // dropped for display: "008613800000001" shows as 13800000001.
        numberView.setText(friend.getNumber().substring(4));
    }

    /**
     * This static accessor is how ContactLongClickListener reaches the context it needs to build
     * its dialog and read strings.
     */
    public static Context getContext(AddContactShowView view) {
        return view.context;
    }

    /**
     * Only a fully Open row is closed, with animation. A closed row, or one left part-way in the
     * Middle state, is not changed.
     */
    public void close() {
        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
            swipeLayout.close(true);
        }
    }

    public View getView() {
        return itemView;
    }
}
