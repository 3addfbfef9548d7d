/*
 * Binds the colour list: each row shows an entry's image and, for swatches, its label, and the row
 * whose position equals the splash image's variantIndex is marked selected. A click on a swatch
 * row passes its list position and resource to the shared splash image, which tints the photo,
 * then rebinds the rows. Clicks on group-icon rows, whose index is negative, are ignored.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetia.colorsplash.R;
import com.bratetia.colorsplash.shapeSplash.activity.ShapeSplashActivity;
import com.bratetia.colorsplash.shapeSplash.activity.TouchImageView;

import java.util.List;

/**
 * The colour list: each group's icon followed by its named swatches. A tap on a swatch tints the
 * gray rest of the photo with it.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

	final Activity activity;
	final RecyclerView recyclerView;
	final List<int[]> entries;

	public ColorAdapter(Activity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		// Entries are {resource, group, index in group}, where index -1 marks a group icon;
		// ShapeAdapter.entries builds them from the swatch table and the secondary icons.
		entries = ShapeAdapter.entries(ShapeSplashActivity.colorSwatchIds, ShapeSplashActivity.secondaryIds);
	}

	@NonNull
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.color_item, parent, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = recyclerView.getChildAdapterPosition(v);
				int[] entry = entries.get(position);
				// Group icons return here, so variantIndex only ever holds a swatch's position.
				if (entry[2] < 0) return;
				TouchImageView image = ShapeSplashActivity.splashImage;
				image.showVariant(position, entry[0]);
				// Rebinding every row clears the old swatch's selected state and sets the new
				// one's.
				notifyDataSetChanged();
			}
		});
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull Holder holder, int position) {
		int[] entry = entries.get(position);
		holder.swatch.setImageResource(entry[0]);
		if (entry[2] < 0) holder.label.setText("");
		else holder.label.setText(ShapeSplashActivity.labelStringIds[entry[1]][entry[2]]);
		holder.itemView.setSelected(position == ShapeSplashActivity.splashImage.variantIndex);
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView swatch;
		final TextView label;

		Holder(View view) {
			super(view);
			swatch = view.findViewById(R.id.color_item_swatch);
			label = view.findViewById(R.id.color_item_label);
		}
	}
}
