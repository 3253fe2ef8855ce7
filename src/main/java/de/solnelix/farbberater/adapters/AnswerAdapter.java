/*
 * Renders AnswerData items as rows of the answer_list_item layout, each showing the answer string
 * in the Roboto typeface. getView reuses recycled rows through a Holder stored in the view tag,
 * then picks a background selector from the row's place in the list. The list therefore looks like
 * one grouped block, with distinct shapes for the first row, the last row and a lone row.
 */
package de.solnelix.farbberater.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.solnelix.farbberater.R;
import de.solnelix.farbberater.data.AnswerData;
import de.solnelix.farbberater.utils.FontUtil;

import java.util.List;

public class AnswerAdapter extends ArrayAdapter<AnswerData> {

    public AnswerAdapter(Context context, List<AnswerData> answers) {
        super(context, R.layout.answer_list_item, answers);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Only a freshly inflated row gets a new Holder, which does the findViewById and typeface
        // setup once; later rebinds fetch it back from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.answer_list_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (Holder) convertView.getTag();
        }

        AnswerData item = getItem(position);

        if(item != null) {
            holder.populate(item);
            
            // The single-item test must come first, because with one row position 0 is both first
            // and last; e.g. with three rows, positions 0, 1 and 2 get the first, middle and last
            // selectors. The background is set on every bind because a recycled row still carries
            // the selector of its earlier position.
            if(getCount() == 1) {
            	convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.assistant_alone_item_selector));
            }
            else if(position == 0) {
            	convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.assistant_first_item_selector));
            }
            else if(position == getCount() - 1) {
            	convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.assistant_last_item_selector));
            }
            else {
            	convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.assistant_item_selector));
            }
        }

        return convertView;
    }

    private class Holder {

        private TextView text;

        public Holder(View v) {
            text = (TextView) v.findViewById(R.id.answer_list_item_text);
            text.setTypeface(FontUtil.get(getContext(), FontUtil.ROBOTO)); 
        }

        public void populate(AnswerData item) {
            String title = item.getAnswerString();

            text.setText(title);
        }
    }
}
