/*
 * Adapter for the promo pager, where each page binds one AppItem's icon and name. A click reports
 * that item's package name to the listener set through setOnAppClickListener. The listener is read
 * only when a click happens, so it can be set or replaced at any time, and with none set a click
 * does nothing.
 */
package promo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratetia.colorsplash.R;

import java.util.ArrayList;

/**
 * Pages of the promo pager: one app each, its icon and name. A tap on a page reports the app's
 * package to the listener.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.PageHolder> {

	public interface OnAppClickListener {
		void onAppClick(String packageName);
	}

	private final Activity activity;
	/**
	 * The list given to the constructor is kept as it is, so any later change to it needs a notify
	 * call on this adapter.
	 */
	private final ArrayList<AppItem> apps;
	private OnAppClickListener listener;

	public AppAdapter(Activity activity, ArrayList<AppItem> apps) {
		this.activity = activity;
		this.apps = apps;
	}

	public void setOnAppClickListener(OnAppClickListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new PageHolder(LayoutInflater.from(activity).inflate(R.layout.promo_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull PageHolder holder, int position) {
		// Declared final so the click listener captures this position's item. A recycled holder
		// gets a new listener on its next bind.
		final AppItem app = apps.get(position);
		holder.icon.setImageResource(app.icon);
		holder.name.setText(app.name);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAppClick(app.packageName);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	static class PageHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;

		PageHolder(View view) {
			super(view);
			icon = view.findViewById(R.id.appIcon);
			name = view.findViewById(R.id.appName);
		}
	}
}
