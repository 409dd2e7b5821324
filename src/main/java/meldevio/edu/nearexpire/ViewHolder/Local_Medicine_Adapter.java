/*
 * Shows a list of Local_Medicine_Model items as rows of one name text, reports row taps by
 * position to one listener, and narrows the rows by a text search on the name. The adapter
 * displays and edits the very list passed to its constructor. The first search copies that list
 * into all_Medicine, and each published result then clears and refills the shown list and redraws
 * every row. Each holder gets the listener when it is created, so setOnItemClickListener must be
 * called before the rows are built.
 */
package meldevio.edu.nearexpire.ViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import meldevio.edu.nearexpire.Expired_Form;
import meldevio.edu.nearexpire.Model.Local_Medicine_Model;
import meldevio.edu.nearexpire.R;
import meldevio.edu.nearexpire.Request_medicine_Form;

public class Local_Medicine_Adapter extends RecyclerView.Adapter<Local_Medicine_Adapter.Medicine_ViewHolder> implements Filterable {

    private List<Local_Medicine_Model> Medicine;
    /** The whole list as given, kept for searching, so a later query can widen the results again. */
    private List<Local_Medicine_Model> all_Medicine;
    /**
     * Read only in onCreateViewHolder, so holders built earlier keep the older value, possibly
     * null.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    public void setOnItemClickListener(Local_Medicine_Adapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Both constructors keep the given list itself, not a copy, so searching also changes the
     * caller's list.
     */
    public Local_Medicine_Adapter(Expired_Form context, List<Local_Medicine_Model> model) {
        this.Medicine = model;

    }
    public Local_Medicine_Adapter(Request_medicine_Form context, List<Local_Medicine_Model> model) {
        this.Medicine = model;

    }

    @NonNull
    @Override
    public Medicine_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_medicine_item, parent, false);
        Medicine_ViewHolder viewHolder = new Medicine_ViewHolder(view, mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull Medicine_ViewHolder holder, int position) {
        Local_Medicine_Model model = Medicine.get(position);
        holder.Medicine_name.setText(model.getNAME());
    }

    @Override
    public int getItemCount() {
        return Medicine.size();
    }

    @Override
    public Filter getFilter() {
        return Medicine_filter;
    }

    /**
     * Filter runs performFiltering off the main thread and publishResults on it, so only
     * publishResults touches the shown list.
     */
    private Filter Medicine_filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<Local_Medicine_Model> filteredList = new ArrayList<>();
            // The copy is made on the first search only, so items added to the list later are
            // never searched.
            if (all_Medicine == null) all_Medicine = new ArrayList<>(Medicine);
            // A null or empty query returns every item.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(all_Medicine);
            } else {
                // The query is upper-cased and trimmed, but names are compared as stored. So "
                // pan" becomes "PAN", which matches "PANADOL" but not a name stored as "Panadol".
                String MedicineFilter = charSequence.toString().toUpperCase().trim();

                // Each search runs over the whole list, not the one the previous search left.
                for (Local_Medicine_Model m : all_Medicine) {

                    if (m.getNAME().contains(MedicineFilter)) {
                        filteredList.add(m);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling keeps the same list object that getItemCount and
            // onBindViewHolder read.
            Medicine.clear();
            Medicine.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public static class Medicine_ViewHolder extends RecyclerView.ViewHolder {
        public TextView Medicine_name;

        public Medicine_ViewHolder(@NonNull View itemView, final Local_Medicine_Adapter.OnItemClickListener listener) {
            super(itemView);
            Medicine_name = itemView.findViewById(R.id.medicine_name);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition gives NO_POSITION while the row is being removed or a
                        // layout is pending, and such taps are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }

    }


}
