/*
 * Shows a list of City_Model items as rows of one name text, reports row taps by position to one
 * listener, and narrows the rows by a text search. The adapter displays and edits the very list
 * passed to its constructor. The first search copies that list into all_cities, and each published
 * result then clears and refills the shown list and redraws every row. Each holder gets the
 * listener when it is created, so setOnItemClickListener must be called before the rows are built.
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

import meldevio.edu.nearexpire.Expired;
import meldevio.edu.nearexpire.Expired_Form;
import meldevio.edu.nearexpire.Member_Info_Edite;
import meldevio.edu.nearexpire.Model.City_Model;
import meldevio.edu.nearexpire.R;
import meldevio.edu.nearexpire.Request_medicine;
import meldevio.edu.nearexpire.Request_medicine_Form;

public class City_Adapter extends RecyclerView.Adapter<City_Adapter.City_ViewHolder> implements Filterable {

    private List<City_Model> cities;
    /** The whole list as given, kept for searching, so a later query can widen the results again. */
    private List<City_Model> all_cities;
    /**
     * Handed to each holder in onCreateViewHolder; holders already built keep the value it had
     * then, which may be null.
     */
    private City_Adapter.OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

    }
    public void setOnItemClickListener(City_Adapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Each constructor keeps the given list itself, not a copy, so searching also changes the
     * caller's list.
     */
    public City_Adapter(Request_medicine context , List<City_Model> model) {
        this.cities = model;

    }
    public City_Adapter(Expired context , List<City_Model> model) {
        this.cities = model;

    }
    public City_Adapter(Request_medicine_Form context , List<City_Model> model) {
        this.cities = model;

    }
    public City_Adapter(Expired_Form context , List<City_Model> model) {
        this.cities = model;

    }
    public City_Adapter(Member_Info_Edite context , List<City_Model> model) {
        this.cities = model;

    }
    @NonNull
    @Override
    public City_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_city_item, parent, false);
        City_ViewHolder viewHolder = new City_ViewHolder(view,mListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull City_ViewHolder holder, int position) {
        City_Model model = cities.get(position);
        // The row text comes from getCity, while the search below tests getGov.
        holder.city_name.setText(model.getCity());
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public Filter getFilter() {
        return city_filter;
    }

    /**
     * Filter runs performFiltering off the main thread and publishResults on it, so the shown list
     * is changed only in publishResults.
     */
    private Filter city_filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<City_Model> filteredList = new ArrayList<>();
            // The copy is made on the first search only, so items added to the list after that are
            // never searched.
            if (all_cities == null) all_cities = new ArrayList<>(cities);
            // A null or empty query returns every item.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(all_cities);
            } else {
                // Only surrounding spaces are removed and case is kept, so contains is
                // case-sensitive: "Cai" matches "Cairo" but "cai" does not.
                String CityFilter = charSequence.toString().trim();

                // This reads the whole list, not the one left by the previous search, and never
                // the list that publishResults changes.
                for (City_Model m : all_cities) {

                    if (m.getGov().contains(CityFilter)) {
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
            cities.clear();
            cities.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    public static class City_ViewHolder extends  RecyclerView.ViewHolder{
        public TextView city_name,city_code;
        public City_ViewHolder(@NonNull View itemView, final City_Adapter.OnItemClickListener listener) {
            super(itemView);
            city_name = itemView.findViewById(R.id.city_name);
            city_code = itemView.findViewById(R.id.city_code);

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
