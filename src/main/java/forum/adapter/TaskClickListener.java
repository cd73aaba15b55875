/*
 * Sends the claim request for a tapped task card and keeps the card's views so ClaimCallback can
 * restyle them on success.
 */
package forum.adapter;

import app.forum.request.TypeUpdateCallback;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixtania.founqforum.entity.TiroTask;

class TaskClickListener implements View.OnClickListener {
    final  TaskAdapter adapter;
    final  TiroTask task;
    final TextView tv;
    final CardView cv;
    TaskClickListener(TaskAdapter adapter, TiroTask task, TextView tv, CardView cv) {
        this.adapter = adapter;
        this.task = task;
        this.tv=tv;
        this.cv=cv;
    }

    @Override
    public void onClick(View v) {

        // Casts the adapter's context to Activity, so the adapter must be built with an Activity.
        new TypeUpdateCallback((Activity)adapter.context,new ClaimCallback(this)).updateType(task.getTiroTaskID());

    }


}
