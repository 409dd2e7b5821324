/*
 * Holds the views of one row for Expired_Local_Adapter and forwards a tap on the row to the
 * ItemClickListener set for it, with the adapter position and false for a long click.
 */
package meldevio.edu.nearexpire.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.R;

class Expired_Local_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView medicine_name;
    public TextView gov;
    public TextView city;
    public TextView time;
    ImageView delivery;
    public String code_gov,code_city;
    /**
     * The adapter sets this on every bind. onClick calls it without a null check, so a row must be
     * bound before it can be tapped.
     */
    private ItemClickListener itemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public Expired_Local_ViewHolder(@NonNull View itemView) {
        super(itemView);
        medicine_name = itemView.findViewById(R.id.medicine_name);
        gov = itemView.findViewById(R.id.gov);
        city = itemView.findViewById(R.id.city);
        delivery = itemView.findViewById(R.id.delivery);
        time = itemView.findViewById(R.id.time);


        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The position may be NO_POSITION while the row is being removed.
        itemClickListener.onClick(view,getAdapterPosition(),false);

    }
}
