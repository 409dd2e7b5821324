/*
 * Holds the views of one report row, including a delete icon, and forwards a tap on the whole row
 * to the ItemClickListener set for it, with the adapter position and false for a long click.
 */
package meldevio.edu.nearexpire.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.R;

public class Report_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView issue,medicine,comment,reported_p,reported_m,sender_phone,time;
    public ImageView delete;

    /**
     * Must be set before the row can be tapped, because onClick calls it without checking for
     * null.
     */
    private ItemClickListener itemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public Report_ViewHolder(@NonNull View itemView) {
        super(itemView);
        sender_phone = itemView.findViewById(R.id.sender_phone);
        reported_m = itemView.findViewById(R.id.reported_m);
        reported_p = itemView.findViewById(R.id.reported_p);
        medicine = itemView.findViewById(R.id.medicine);
        comment = itemView.findViewById(R.id.comment);
        issue = itemView.findViewById(R.id.issue);
        time = itemView.findViewById(R.id.time);
        // The delete icon gets no click handler here, so handling it is left to whoever binds the
        // row.
        delete = itemView.findViewById(R.id.delete_report);
        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The position may be NO_POSITION if the row is tapped while being removed. It is passed
        // on unchecked.
        itemClickListener.onClick(view,getAdapterPosition(),false);

    }
}
