package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetia.colorsplash.R;
import com.bratetia.colorsplash.shapeSplash.activity.ShapeSplashActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shape list: each group's icon followed by its shapes. A tap on a shape puts it on the
 * photo.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.Holder> {

	final Activity activity;
	final RecyclerView recyclerView;
	final List<int[]> entries;

	public ShapeAdapter(Activity activity, RecyclerView recyclerView) {
		this.activity = activity;
		this.recyclerView = recyclerView;
		entries = entries(ShapeSplashActivity.shapeIconIds, ShapeSplashActivity.primaryIds);
	}

	/**
	 * Flattens reversed id tables into list entries {resource, group, index in group; -1 for the
	 * group icon}. The tables and the layout are reversed, so the list shows from its end:
	 * group 0's icon, group 0's entries, then group 1's.
	 */
	static List<int[]> entries(int[][] ids, int[] groupIcons) {
		List<int[]> list = new ArrayList<>();
		// Groups are walked from last to first. Each group adds its entries and then its icon. For
		// example, groups of 3 and 2 entries give g1k0, g1k1, g1icon, g0k0, g0k1, g0k2, g0icon.
		for (int g = ids.length - 1; g >= 0; g--) {
			for (int k = 0; k < ids[g].length; k++) list.add(new int[]{ids[g][k], g, k});
			// Icons are indexed opposite to ids, so groupIcons needs at least ids.length items.
			list.add(new int[]{groupIcons[ids.length - 1 - g], g, -1});
		}
		return list;
	}

	@NonNull
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.shape_item, parent, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] entry = entries.get(recyclerView.getChildAdapterPosition(v));
				// Icon rows (index -1) are headings, not shapes, so tapping one does nothing.
				if (entry[2] >= 0) ShapeSplashActivity.splashImage.chooseShape(entry[0]);
			}
		});
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull Holder holder, int position) {
		// Both kinds of row show only their resource and have no label.
		holder.icon.setImageResource(entries.get(position)[0]);
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;

		Holder(View view) {
			super(view);
			icon = view.findViewById(R.id.shape_item_icon);
		}
	}
}
