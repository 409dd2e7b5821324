/*
 * Binds a list of Expired_Model entries to rows that show medicine, gov, city, a delivery icon and
 * how long ago the entry was posted. Tapping a row opens Expired_Details. The age comes from the
 * entry's key, which holds TIME_MAX minus the posting time in milliseconds. The binder recovers
 * the posting time from the key and compares it with the clock. The list passed in is shown as is
 * and never copied.
 */
package meldevio.edu.nearexpire.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import meldevio.edu.nearexpire.Databases.City_Database;
import meldevio.edu.nearexpire.Expired_Details;
import meldevio.edu.nearexpire.Interface.ItemClickListener;
import meldevio.edu.nearexpire.Model.Expired_Model;
import meldevio.edu.nearexpire.R;

public class Expired_Local_Adapter extends RecyclerView.Adapter<Expired_Local_ViewHolder> {

    /**
     * Keys are stored as this value minus the posting time, so a later post has a smaller key.
     */
    private static final long TIME_MAX = 90000000000000L;
    private static final long MINUTE = 60000L;
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;
    /**
     * A month is fixed at 30 days.
     */
    private static final long MONTH = 2592000000L;

    private Context context;
    private List<Expired_Model> medicines;
    public City_Database city_database;

    public int getPosition()
    {
        return RecyclerView.NO_POSITION;
    }

    public Expired_Local_Adapter(Context context, List<Expired_Model> medicines) {
        this.context = context;
        this.medicines = medicines;
    }

    @NonNull
    @Override
    public Expired_Local_ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        city_database=new City_Database(context);

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_expired, parent, false);
        Expired_Local_ViewHolder viewHolder = new Expired_Local_ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Expired_Local_ViewHolder holder, final int position) {
        holder.medicine_name.setText(medicines.get(position).getMed());
        holder.gov.setText(medicines.get(position).getGv());
        holder.city.setText(medicines.get(position).getCt());

        // Only the exact text "Y" shows the icon. Both branches set visibility because a recycled
        // holder keeps the state of its last row.
        if (medicines.get(position).getDl().equals("Y") ) {
            holder.delivery.setVisibility(View.VISIBLE);
        }else {
            holder.delivery.setVisibility(View.GONE);

        }
        // The key holds TIME_MAX minus the posting time
        Long reverseTime = Long.parseLong(medicines.get(position).getKey());

        reverseTime = TIME_MAX - reverseTime;

        Long now = System.currentTimeMillis();

        // Elapsed milliseconds since posting. For example, 150000 gives 150000/60000 = 2, shown as
        // "2 mins ago".
        Long time = now - reverseTime;

        // Each branch divides by its unit with integer division, so values round down. 5400000 ms
        // (90 minutes) is under DAY and shows "1 hr ago", and 129600000 ms (36 hours) shows
        // "Yesterday".
        if(time<MINUTE){
            holder.time.setText("Just Now");
        }
        else if(time<HOUR){
            if(time/MINUTE==1) holder.time.setText("1 min ago");
            else holder.time.setText(time/MINUTE + " mins ago");
        }
        else if(time<DAY){
            if(time/HOUR==1) holder.time.setText("1 hr ago");
            else holder.time.setText(time/HOUR + " hrs ago");
        }
        else if(time<MONTH){
            if(time/DAY==1) holder.time.setText("Yesterday");
            else holder.time.setText(time/DAY + " days ago");
        }
        else {
            if(time/MONTH==1) holder.time.setText("1 month ago");
            else holder.time.setText(time/MONTH + " months ago");
        }

        // A new listener replaces the old one on each bind, so a recycled holder never keeps the
        // click target of its previous row.
        holder.setItemClickListener(new ItemClickListener() {
            public void onClick(View v, int Position, boolean isLongClick) {

                Intent intent1 = new Intent(context, Expired_Details.class);
                // The details screen receives the entry's key under "ReverseTime" and its getMail
                // value under "image".
                intent1.putExtra("ReverseTime", medicines.get(position).getKey());
                intent1.putExtra("image", medicines.get(position).getMail());
                context.startActivity(intent1);
            }
        });

    }

    @Override
    public int getItemCount() {
        return medicines.size();
    }
}
