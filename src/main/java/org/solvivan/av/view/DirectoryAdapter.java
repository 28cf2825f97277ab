/*
 * Fills the rows of the directory browser: each row shows a File's name, its last change time and
 * an icon telling folders from files. Views found once per new row are kept in a
 * DirectoryViewHolder on the row's tag, so recycled rows skip the lookups.
 */
package org.solvivan.av.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

import org.solvivan.antivirus.R;

final class DirectoryAdapter extends ArrayAdapter<File> {

    private final DirectoryView view;

    private final LayoutInflater inflater;

    DirectoryAdapter(final DirectoryView view, final Context context,
                     final File[] files,
                     final LayoutInflater layoutInflater) {
        super(context, R.layout.dir_item, R.id.itemtext, files);
        this.view = view;
        inflater = layoutInflater;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View row;

        if (convertView == null) {
            row = inflater.inflate(R.layout.dir_item, parent, false);
            final DirectoryViewHolder holder = new DirectoryViewHolder();
            holder.nameView = (TextView)row.findViewById(R.id.item_file);
            holder.timestampView = (TextView)row
                    .findViewById(R.id.item_timestamp);
            holder.icon = (ImageView)row.findViewById(R.id.dir_icon);

            row.setTag(holder);
        } else {
            row = convertView;
        }

        final DirectoryViewHolder holder = (DirectoryViewHolder)row.getTag();

        // Rows are read from view.files by position, not from the array given to the constructor,
        // so position n must mean the same file in both.
        final File file = view.files[position];
        holder.nameView.setText(file.getName());

        // SimpleDateFormat.format takes the Long as milliseconds since the epoch in the device's
        // time zone, and File.lastModified gives 0 for a missing file, which prints the epoch.
        final String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                Long.valueOf(file.lastModified())).toString();
        if (file.isDirectory()) {
            holder.timestampView.setText("<dir> " + timestamp);
            holder.icon.setImageResource(R.drawable.file_folder);
        } else {
            holder.timestampView.setText("file " + timestamp);
            holder.icon.setImageResource(R.drawable.file_icon);
        }

        return row;
    }
}
