/*
 * Builds each list row from an AppListItem, choosing a layout by the item's type code and
 * inflating a new row on every getView call. Checkbox rows store their item as the checkbox tag
 * and attach a listener from this package that writes the checked state back into that item. That
 * keeps the state in the list rather than in the views, which are rebuilt each time. Button rows
 * use the hosting activity as click listener and tag the button with the item, so the activity can
 * read which entry was pressed.
 */
package org.solvivan.av.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.solvivan.antivirus.R;

public final class ItemAdapter extends ArrayAdapter
{
   /**
    * Supplies the layout inflater and serves as click listener for button rows;
    * ProFeatureCheckListener also reads it to build its dialog.
    */
   final Activity activity;
   /**
    * The same list handed to the superclass; rows read entries by position, so changes to an entry
    * show when its row is next drawn.
    */
   private List items;

   /**
    * R.layout.settings_adapter only serves as the superclass's default resource; getView below
    * inflates its own layout for each type.
    */
   public ItemAdapter(Activity activity, List items)
   {
       super(activity, R.layout.settings_adapter, items);
       this.activity = activity;
       this.items = items;
   }


   /**
    * Builds the icon and two-label row used for TYPE_TEXT_CONTENT items. Any exception while
    * setting the icon is swallowed, so the row is still returned with both labels filled.
    */
   private View createTwoViewView(int pos)
   {
       final View rowView = activity.getLayoutInflater().inflate(R.layout.two_view_adapter, null);
       final ItemViewHolder holder = new ItemViewHolder();
       holder.icon = (ImageView) rowView.findViewById(R.id.view_icon);
       holder.label1 = (TextView) rowView.findViewById(R.id.label);
       holder.label2 = (TextView) rowView.findViewById(R.id.label2);
       holder.label1.setText(((AppListItem)items.get(pos)).title);
       holder.label2.setText(((AppListItem)items.get(pos)).subtitle);
       try {

    	   // A non-zero iconRes then replaces the drawable. With neither the view is hidden.
    	   if (((AppListItem)items.get(pos)).icon != null)
			   {
    		   holder.icon.setImageDrawable(((AppListItem)items.get(pos)).icon);
    	   }

    	   int iconRes = ((AppListItem)items.get(pos)).iconRes;

           // Example: a drawable with iconRes 0 shows the drawable, while no drawable and iconRes
           // 0 hides the icon but keeps its space, since INVISIBLE still takes room in the layout.
           if ( iconRes != 0)
           	holder.icon.setImageResource(iconRes);
           else if (((AppListItem)items.get(pos)).icon == null)
           	holder.icon.setVisibility(View.INVISIBLE);

       }
       catch (Exception e) { }

       return rowView;
   }

   /**
    * Builds a row with an icon, two labels and a progress bar filled from the item's progress.
    * Unlike the two-label row, the icon is never hidden: with no drawable and iconRes 0 it stays
    * as inflated.
    */
   private View createProcessView(int pos,  View convertView)
   {

	       // A position at or past the list size returns the given convertView unchanged, which
	       // may be null.
	       if (pos >= items.size())
	          	return convertView;

           final View rowView = activity.getLayoutInflater().inflate(R.layout.process_adapter, null);
     	    final ItemViewHolder holder = new ItemViewHolder();
     	    holder.icon = (ImageView) rowView.findViewById(R.id.view_icon);
     	    holder.label1 = (TextView) rowView.findViewById(R.id.label1);
     	    holder.label2 = (TextView) rowView.findViewById(R.id.label2);
     	    holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

           holder.label1.setText(((AppListItem)items.get(pos)).title);
           holder.label2.setText(((AppListItem)items.get(pos)).subtitle);

           // The null check lets a layout without R.id.progressBar still produce a row.
           if (holder.progressBar != null)
        	   holder.progressBar.setProgress(((AppListItem)items.get(pos)).progress);

           try {

	           	if (((AppListItem)items.get(pos)).icon != null)
	           		holder.icon.setImageDrawable(((AppListItem)items.get(pos)).icon);
	           	int iconRes = ((AppListItem)items.get(pos)).iconRes;
	            // The resource is applied after the drawable, so it wins when an item has both.
	            if ( iconRes != 0)
	            	holder.icon.setImageResource(iconRes);

           }
           catch (Exception e) { }

           return rowView;

   }

   /**
    * Builds a single-button row whose background comes from iconRes and whose text is the title;
    * the button is tagged with the item so the activity's click handler can tell which entry was
    * pressed.
    */
   private View createButtonView(int pos)
   {
       final View rowView = activity.getLayoutInflater().inflate(R.layout.bn_adapter, null);
       final ItemViewHolder holder = new ItemViewHolder();
       holder.button = (Button) rowView.findViewById(R.id.button1);
       // The activity must implement View.OnClickListener, otherwise this cast throws
       // ClassCastException before the try block below.
       holder.button.setOnClickListener((View.OnClickListener)activity);
       rowView.setTag(holder);
       holder.button.setTag(items.get(pos));

       try {

    	   int iconRes = ((AppListItem)items.get(pos)).iconRes;

           if ( iconRes != 0)
           	holder.button.setBackgroundResource(iconRes);
           holder.button.setText(((AppListItem)items.get(pos)).title);

       }
       catch (Exception e) { }

       return rowView;
   }

   /**
    * Picks the layout from the item's type: 1 add button, TYPE_TEXT_CONTENT two labels, 3 three
    * labels, TYPE_PROGRESSBAR_GREEN process row, 5 button, 6 and 9 progress bars, 7 four label and
    * value pairs, 8 single text, 10 checkbox with the position check, 11 text and checkbox, and
    * any other value the default row with icon and checkbox. Types are tested in this order and
    * the first match wins.
    */
   @Override
   public final View getView(int position, View convertView, ViewGroup parent)
   {
       final View rowView;
       final ItemViewHolder holder;

       if (((AppListItem)items.get(position)).type == 1)
       {
           rowView = activity.getLayoutInflater().inflate(R.layout.button_adapter, null);
           holder = new ItemViewHolder();
           holder.addButton = (Button) rowView.findViewById(R.id.imageButtonAdd);
           holder.addButton.setOnClickListener((View.OnClickListener)activity);
           rowView.setTag(holder);
           holder.addButton.setTag(items.get(position));
       }
       else if (((AppListItem)items.get(position)).type == AppListItem.TYPE_TEXT_CONTENT)
       {
    	   rowView = createTwoViewView(position);
       }
       else if (((AppListItem)items.get(position)).type == 3)
       {
           // Title, subtitle and detail fill the three labels; a non-zero iconRes replaces any
           // drawable set just before it.
           rowView = activity.getLayoutInflater().inflate(R.layout.tree_view_adapter, null);
           holder = new ItemViewHolder();
           holder.icon = (ImageView) rowView.findViewById(R.id.view_icon);
           holder.label1 = (TextView) rowView.findViewById(R.id.label);
           holder.label2 = (TextView) rowView.findViewById(R.id.label2);
           holder.label3 = (TextView) rowView.findViewById(R.id.label3);
           holder.label1.setText(((AppListItem)items.get(position)).title);
           holder.label2.setText(((AppListItem)items.get(position)).subtitle);
           holder.label3.setText(((AppListItem)items.get(position)).detail);

           if (((AppListItem)items.get(position)).icon != null)
        	   holder.icon.setImageDrawable(((AppListItem)items.get(position)).icon);

    	   int iconRes = ((AppListItem)items.get(position)).iconRes;
           if ( iconRes != 0)
           	holder.icon.setImageResource(iconRes);

       }
       else if (((AppListItem)items.get(position)).type == AppListItem.TYPE_PROGRESSBAR_GREEN) // ProcessView
        {
      		 rowView = createProcessView(position, convertView);
        }
       else if (((AppListItem)items.get(position)).type == 5)
       {
    	   rowView = createButtonView(position);
       }
       else if (((AppListItem)items.get(position)).type == 6)
        {
            // Progress-only row; the bar shows the item's progress value.
            rowView = activity.getLayoutInflater().inflate(R.layout.progress_adapter, null);
            holder = new ItemViewHolder();
            holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

            if (holder.progressBar != null)
         	   holder.progressBar.setProgress(((AppListItem)items.get(position)).progress);

        }
       else if (((AppListItem)items.get(position)).type == 9)
        {
            // Unlike type 6, this row also copies the item's visibility onto the bar, so an item
            // can hide its bar while keeping the row.
            rowView = activity.getLayoutInflater().inflate(R.layout.progress_adapter2, null);
            holder = new ItemViewHolder();
            holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            holder.progressBar.setVisibility(((AppListItem)items.get(position)).visibility);
            if (holder.progressBar != null)
         	   holder.progressBar.setProgress(((AppListItem)items.get(position)).progress);

        }

       else if (((AppListItem)items.get(position)).type == 7)
        {
       	  // Fills four label and value pairs: title, subtitle, detail and text4 on the left,
       	  // value1 to value4 on the right.
       	  rowView = activity.getLayoutInflater().inflate(R.layout.text_adapter, null);
       	  holder = new ItemViewHolder();
       	  holder.label1 = (TextView) rowView.findViewById(R.id.labelText1);
       	  holder.label2 = (TextView) rowView.findViewById(R.id.labelText2);
       	  holder.label3 = (TextView) rowView.findViewById(R.id.labelText3);
       	  holder.label4 = (TextView) rowView.findViewById(R.id.labelText4);
       	  holder.value1 = (TextView) rowView.findViewById(R.id.labelValue1);
       	  holder.value2 = (TextView) rowView.findViewById(R.id.labelValue2);
       	  holder.value3 = (TextView) rowView.findViewById(R.id.labelValue3);
       	  holder.value4 = (TextView) rowView.findViewById(R.id.labelValue4);

       	  holder.label1.setText(((AppListItem)items.get(position)).title);
       	  holder.label2.setText(((AppListItem)items.get(position)).subtitle);
       	  holder.label3.setText(((AppListItem)items.get(position)).detail);
       	  holder.label4.setText(((AppListItem)items.get(position)).text4);

       	  holder.value1.setText(((AppListItem)items.get(position)).value1);
       	  holder.value2.setText(((AppListItem)items.get(position)).value2);
       	  holder.value3.setText(((AppListItem)items.get(position)).value3);
       	  holder.value4.setText(((AppListItem)items.get(position)).value4);
        }
       else if (((AppListItem)items.get(position)).type == 8)
        {
       	  // Single-line row showing only the title.
       	  rowView = activity.getLayoutInflater().inflate(R.layout.text1_adapter, null);
       	  holder = new ItemViewHolder();
       	  holder.label1 = (TextView) rowView.findViewById(R.id.labelText1);
       	  holder.label1.setText(((AppListItem)items.get(position)).title);
       	}

       else if (((AppListItem)items.get(position)).type == 10)
	   {
			// Same layout as the default row, but with no drawable or hiding logic and a
			// ProFeatureCheckListener that also gets the row position, which it compares when the
			// box is turned on.
			rowView = activity.getLayoutInflater().inflate(R.layout.settings_adapter, null);
			holder = new ItemViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.settings_icon);
			holder.label1 = (TextView) rowView.findViewById(R.id.settings_label);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.settings_checkBox);
			rowView.setTag(holder);
			holder.checkBox.setTag(items.get(position));

			int iconRes = ((AppListItem)items.get(position)).iconRes;

			if ( iconRes != 0)
				holder.icon.setImageResource(iconRes);

			holder.label1.setText(((AppListItem)items.get(position)).title);
			// The stored state is set before any listener is attached to this new checkbox, so
			// restoring it fires no listener.
			holder.checkBox.setChecked(((AppListItem)items.get(position)).checked);
			holder.checkBox.setOnCheckedChangeListener(new ProFeatureCheckListener(this, holder, position));

	   }
       else if (((AppListItem)items.get(position)).type == 11)
	   {
			// Text and checkbox only; a non-checkable item keeps an invisible checkbox, and
			// PlainCheckListener writes changes back to the tagged item.
			rowView = activity.getLayoutInflater().inflate(R.layout.text_and_checkbox_item, null);
			holder = new ItemViewHolder();

			holder.label1 = (TextView) rowView.findViewById(R.id.settings_label);
			holder.label1.setText(((AppListItem)items.get(position)).title);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.settings_checkBox);

			rowView.setTag(holder);
			holder.checkBox.setTag(items.get(position));

			if (((AppListItem)items.get(position)).checkable == false) {
				holder.checkBox.setVisibility(View.INVISIBLE);
			}

			holder.checkBox.setChecked(((AppListItem)items.get(position)).checked);
			holder.checkBox.setOnCheckedChangeListener(new PlainCheckListener(this, holder));

		}
       else
       {
            // Default row. The icon resource is set first and a drawable, if present, after it, so
            // here the drawable wins: an item with both shows the drawable, while
            // createTwoViewView would show the resource.
            rowView = activity.getLayoutInflater().inflate(R.layout.settings_adapter, null);
            holder = new ItemViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.settings_icon);
            holder.label1 = (TextView) rowView.findViewById(R.id.settings_label);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.settings_checkBox);
            rowView.setTag(holder);
            holder.checkBox.setTag(items.get(position));

            try {

	            	int iconRes = ((AppListItem)items.get(position)).iconRes;

	            if ( iconRes != 0)
	            	holder.icon.setImageResource(iconRes);
	            holder.label1.setText(((AppListItem)items.get(position)).title);
	            if (((AppListItem)items.get(position)).icon != null)
	            	holder.icon.setImageDrawable(((AppListItem)items.get(position)).icon);

	            if (iconRes == 0 && ((AppListItem)items.get(position)).icon == null)
	               	holder.icon.setVisibility(View.INVISIBLE);

            }
            catch (Exception e) {
            	// Any exception while filling the icon or label falls back to the unknown_app
            	// image, and the label may then stay as inflated.
            	holder.icon.setImageResource(R.drawable.unknown_app);
            }

            // A hidden checkbox still gets its stored state and listener below, and its tag still
            // holds the item.
            if (((AppListItem)items.get(position)).checkable == false)
            {
               	holder.checkBox.setVisibility(View.INVISIBLE);
            }

            holder.checkBox.setChecked(((AppListItem)items.get(position)).checked);
            holder.checkBox.setOnCheckedChangeListener(new SettingsCheckListener(this, holder));

        }

        return rowView;
   }

}
