/*
 * Lists a contact's phone numbers, one row per `ContactNumber` in the given `RealmList`. Taps and
 * long taps are reported by adapter position through an optional `ContactListener`, which is set
 * after construction with `setListener`. The adapter is a plain `RecyclerView.Adapter` that does
 * not observe the list, so changes to it appear only after the caller notifies the adapter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallefen.friends.R;
import com.dallefen.splitter.model.realms.ContactNumber;

import io.realm.RealmList;

public class ContactDetailsAdapter extends RecyclerView.Adapter {

    private RealmList<ContactNumber> numbers;
    ContactListener listener;

    public ContactDetailsAdapter(RealmList<ContactNumber> data) {
        this.numbers = data;

    }

    public void setListener(ContactListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed to the constructor must be non-null.
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder h = (ContactViewHolder) holder;

        final ContactNumber number = numbers.get(position);

        h.numberView.setText(number.getNumber());

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it reflects moves since binding;
                // for a row already removed it is `RecyclerView.NO_POSITION` (-1).
                if (listener != null)
                    listener.onContactClick(v, holder.getAdapterPosition());
            }
        });


        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onContactLongClick(v, holder.getAdapterPosition());

                // Consumes the long press, so the plain click listener does not also run.
                return true;
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_details, parent, false);
        return new ContactViewHolder(v);
    }


    public interface ContactListener {
        void onContactClick(View v, int position);

        void onContactLongClick(View v, int position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {


        private TextView numberView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.tv_number_details);
        }
    }
}
