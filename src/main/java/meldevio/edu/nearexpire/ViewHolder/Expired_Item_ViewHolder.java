/*
 * Holds the views of one expired-medicine row and forwards a tap on the whole row to an
 * ItemClickListener, passing the row's adapter position and false for a long click.
 */
package meldevio.edu.nearexpire.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.R;

public class Expired_Item_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView medicine_name;
    public TextView gov;
    public TextView city;
    public ImageView delivery;
    public TextView time;
    public TextView dash;
    public ImageView item_logo;

    /**
     * Must be set, usually while binding, before the row can be tapped, because onClick calls it
     * without checking for null.
     */
    private ItemClickListener itemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public Expired_Item_ViewHolder(@NonNull View itemView) {
        super(itemView);
        medicine_name = itemView.findViewById(R.id.medicine_name);
        gov = itemView.findViewById(R.id.gov);
        city = itemView.findViewById(R.id.city);
        delivery = itemView.findViewById(R.id.delivery);
        time = itemView.findViewById(R.id.time);
        dash = itemView.findViewById(R.id.dash);
        item_logo = itemView.findViewById(R.id.item_logo);

        itemView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The position may be NO_POSITION if the row is tapped while being removed. It is passed
        // on unchecked.
        itemClickListener.onClick(view,getAdapterPosition(),false);

    }
}
