/*
 * Shows a scrollable change-log dialog whose rows come from a typed array of string-array
 * resources: each referenced array becomes a heading row followed by one row per string in it.
 * show reads the installed package version name, compares it with the one last stored in default
 * shared preferences, stores the current one, and builds the dialog only when a stored value
 * existed and differs, so a first install shows nothing. showAlways builds the dialog with no
 * version check. createDialog inflates the layout, wires the close and rate buttons, attaches an
 * adapter over the loaded rows, and shows the dialog only when the context is a live Activity.
 */
package com.garvelin.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDialog;
import unnamed.DialogAction;

public class ChangeLogDialog {
	private final static String TAG = "com.garvelin.android.utils.f";
	private final Context context;
	/**
	 * Installed version name; stays null until showIfUpdated asks the package manager, and remains
	 * null if that lookup fails.
	 */
	private String versionName = null;
	/**
	 * Common view of change-log rows; the adapter picks a layout by the concrete class of each
	 * row, not through this interface.
	 */
	private interface ChangeLogItem {
		public String getText();
	}
	
	private class VersionItem implements ChangeLogItem {
		private String text;
		public VersionItem(String version) {
			text = version;
		}
		@Override
		public String getText() {
			return text;
		}
		
	}
	
	/**
	 * One change line of a version; its text is the raw string taken from the version's array
	 * resource.
	 */
	private class FeatureItem implements ChangeLogItem {
		private String text;
		public FeatureItem(String text, VersionItem versionItem) {
			this.text  = text;
		}
		
		@Override
		public String getText() {
			return text;
		}
	}
	
	/**
	 * Binds a flat list in which VersionItem rows use view type 0 and every other row type 1;
	 * loadChangeLog puts each heading directly before its features.
	 */
	private class ChangeLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final List<ChangeLogItem> items;
		private final Context context;
		
		public class VersionViewHolder extends RecyclerView.ViewHolder {
			private final TextView versionText;
			public VersionViewHolder(View itemView) {
				super(itemView);
				versionText = (TextView) itemView.findViewById(ViewIds.version_text);
			}
		}
		
		public class FeatureViewHolder extends RecyclerView.ViewHolder {
			private final TextView featureText;
			public FeatureViewHolder(View itemView) {
				super(itemView);
				featureText = (TextView) itemView.findViewById(ViewIds.feature_text);
				// Links found in the feature text (web, email, phone and map addresses under
				// Linkify.ALL) become tappable.
				featureText.setAutoLinkMask(Linkify.ALL);
			}
		}
		
		public ChangeLogAdapter(Context ctx,
				List<ChangeLogItem> changeLog) {
			context = ctx;
			items = changeLog;
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// Example: rows [version, feature, feature] give view types 0, 1, 1.
			if (items.get(position) instanceof VersionItem) {
				return 0;
			} else {
				return 1;
			}
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			ChangeLogItem item = items.get(pos);
			// Dispatches on the holder class rather than the view type; this matches because
			// onCreateViewHolder creates the holder class that belongs to each type.
			if (holder instanceof FeatureViewHolder) {
				((FeatureViewHolder)holder).featureText.setText(item.getText());
			} else {
				((VersionViewHolder)holder).versionText.setText(item.getText());
			}
			
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 0) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				return new VersionViewHolder(mInflater.inflate(LayoutIds.change_log_version_item, parent, false));
			} else {
				LayoutInflater mInflater = LayoutInflater.from(context);
				return new FeatureViewHolder(mInflater.inflate(LayoutIds.change_log_feature_item, parent, false));
			}
		}
	}
	
	/**
	 * Private, so instances come only from the two static entry points.
	 */
	private ChangeLogDialog(Context ctx) {
		context = ctx;
	}
	
	public static Dialog show(Context ctx) {
		ChangeLogDialog changesDialog = new ChangeLogDialog(ctx);
		// Returns null when no dialog is built.
		return changesDialog.showIfUpdated();
	}
	
	private String getSavedVersion() {
		// Null when nothing was ever saved, which showIfUpdated treats as a first launch and so
		// shows no dialog.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("changes.dialog.lastversion", null);
	}
	
	public static Dialog showAlways(Context ctx) {
		ChangeLogDialog changesDialog = new ChangeLogDialog(ctx);
		// Neither checks nor saves the version.
		return changesDialog.createDialog();
	}

	private List<ChangeLogItem> loadChangeLog() {
		List<ChangeLogItem> itemList = new ArrayList<>();
		Resources resources = context.getResources();
		// Each element of the top-level array is expected to reference another string array, one
		// per version.
		TypedArray typedArray = resources.obtainTypedArray(ArrayRes.change_log);
		int len = typedArray.length();
		for (int i = 0; i < len; i++) {
			// 0 is the default returned when an element is not a resource reference; such entries
			// are logged and skipped.
			int changeLogArrayID = typedArray.getResourceId(i, 0);
			if (changeLogArrayID > 0) {
				// The version label is derived from the resource entry name
				String resourceName = resources.getResourceEntryName(changeLogArrayID).replaceFirst("_", " ").replace("_", ".");
				String[] groupItems = resources.getStringArray(changeLogArrayID);
				VersionItem versionItem = new VersionItem(resourceName);
				itemList.add(versionItem);
				for (String groupItem : groupItems) {
					itemList.add(new FeatureItem(groupItem, versionItem));
				}
			} else {
				AppSupport.logException(new Exception("ID " + changeLogArrayID + " didn't work on change log"));
			}
		}
		// Releases the TypedArray once all ids have been read; it must not be touched afterwards.
		typedArray.recycle();
		return itemList;
	}

	private boolean hasCurrentVersion() {
		// Both null and empty names count as no known version.
		return !TextUtils.isEmpty(versionName);
	}

	private void saveCurrentVersion() {

		if (hasCurrentVersion()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("changes.dialog.lastversion", versionName);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			editor.apply();
		}
	}
	
	
	private Dialog createDialog() {
		try {
			// Inflated with a null parent because the dialog builder receives it as its content
			// view.
			final View changesView = LayoutInflater.from(context).inflate(LayoutIds.change_log, null);
			AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(context);
			builder.setView(changesView, false);
			builder.setCancelable(true);
			builder.setNegativeButtonText(StringResourceIds.close_dialog_button);
			builder.setNegativeButtonListener(new AppDialog.DialogButtonListener() {
				@Override
				public void onClick(AppDialog dialog, DialogAction which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButtonText(StringResourceIds.rate_us_dialog_button);
			builder.setPositiveButtonListener(new AppDialog.DialogButtonListener() {
				
				@Override
				public void onClick(AppDialog dialog, DialogAction which) {
					FeedbackHelper.openStorePage(context);
					dialog.dismiss();
				}
			});
			builder.setTitle(StringResourceIds.change_log_title);
			
			// Resets the list scroll to the top each time the dialog appears.
			builder.setOnShowListener(new DialogInterface.OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					NestedScrollView scrollView = (NestedScrollView) changesView.findViewById(ViewIds.change_log_scroll);
					scrollView.scrollTo(0, 0);
				}
			});
			// The dialog is built before the list is filled; the adapter goes onto the same
			// inflated view, so the dialog still shows the rows.
			AppDialog mod = builder.build();
			RecyclerView recyclerView = (RecyclerView)changesView.findViewById(ViewIds.change_log_list);
			recyclerView.setLayoutManager(new RecyclerViewLinearLayout(context));
			
			List<ChangeLogItem> itemList = loadChangeLog();
			ChangeLogAdapter mAdapter = new ChangeLogAdapter(context, itemList);
			recyclerView.setAdapter(mAdapter);
			// With a non-Activity context or a finished Activity the dialog is returned unshown,
			// leaving the caller to show it.
			if (context instanceof Activity && UiUtils.isActivityAlive((Activity) context)) {
				mod.show();
			}

			return mod;
		} catch (Throwable e) {
			Log.w(TAG, "Error showing changes dialog", e);
		}
		return null;
	}

	private Dialog showIfUpdated() {
		// The version is looked up at most once per instance.
		if (versionName == null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "could not get version name from manifest!", e);
			}
		}
		
		if (hasCurrentVersion()) {
			String oldVersion = getSavedVersion();
			// Saved before deciding, so the dialog appears once per version change; the next call
			// with the same version finds the two equal.
			saveCurrentVersion();
			// Example: saved 1.2 with installed 1.3 shows the dialog; saved null (first run) or
			// saved 1.3 returns null.
			if (oldVersion != null && !versionName.equals(oldVersion)) {
				return createDialog();
			}
		}
		return null;
	}
}
