/*
 * Holds one task's values and maps them onto the task table's columns in three ways.
 * onAddToDatabase fills ContentValues for an insert. syncWithDatabase compares against a cursor
 * row and adds only the differing columns. toArrayDefault fills a row array at the positions
 * CarouselUtil gives for each column name. Both the insert and the row array store task_tag as gId
 * and taskTag joined by a colon.
 */
package com.htc.fragment.widget;

import android.content.ContentValues;
import android.database.Cursor;

/*package*/class TaskInfo {

	/**
	 * Prefix joined to taskTag with a colon to form the stored task_tag.
	 */
	String gId;
	String taskTag;
	String taskName;
	String intentUri;
	String resPackage;

	@Deprecated
	String icon;

	@Deprecated
	String selectedIcon;

	@Deprecated
	String overlay;

	String countText;

	/**
	 * Not written by onAddToDatabase, and toArrayDefault uses its count argument for task_order
	 * instead.
	 */
	int taskOrder;
	int isHost;
	int isRemovable;
	int isCountTextVisible;

	/*package*/void onAddToDatabase(ContentValues values) {
		// For example, gId "g" and taskTag "inbox" give "g:inbox". A null part appears as "null"
		// through string concatenation.
		values.put("task_tag", gId + ":" + taskTag);
		values.put("task_name", taskName);
		values.put("intent", intentUri);
		values.put("res_package", resPackage);
		values.put("icon_resource", icon);
		values.put("selected_icon_resource", selectedIcon);
		values.put("overlay_resource", overlay);

		// task_order, count_text and count_text_visible are not put here.
		values.put("is_host", isHost);
		values.put("is_removable", isRemovable);
	}

	// Puts every field that differs from the cursor row into values; returns whether any did.
	boolean syncWithDatabase(Cursor c, ContentValues values) {
		boolean updated = false;
		// Only these six string columns are compared. task_tag, order, flags and count text are
		// never checked.
		int nameColumn = c.getColumnIndexOrThrow("task_name");
		int intentColumn = c.getColumnIndexOrThrow("intent");
		int resPackageColumn = c.getColumnIndexOrThrow("res_package");
		int iconColumn = c.getColumnIndexOrThrow("icon_resource");
		int selectedIconColumn = c.getColumnIndexOrThrow("selected_icon_resource");
		int overlayColumn = c.getColumnIndexOrThrow("overlay_resource");

		String taskName = c.getString(nameColumn);
		// Null-safe comparison where two nulls are equal. A field that is null while the row has a
		// value puts null into values, so that column is cleared.
		if (taskName == null ? this.taskName != null : !taskName.equals(this.taskName)) {
			values.put("task_name", this.taskName);
			updated = true;
		}
		String intentUri = c.getString(intentColumn);
		if (intentUri == null ? this.intentUri != null : !intentUri.equals(this.intentUri)) {
			values.put("intent", this.intentUri);
			updated = true;
		}
		String resPackage = c.getString(resPackageColumn);
		if (resPackage == null ? this.resPackage != null : !resPackage.equals(this.resPackage)) {
			values.put("res_package", this.resPackage);
			updated = true;
		}
		String icon = c.getString(iconColumn);
		if (icon == null ? this.icon != null : !icon.equals(this.icon)) {
			values.put("icon_resource", this.icon);
			updated = true;
		}
		String selectedIcon = c.getString(selectedIconColumn);
		if (selectedIcon == null ? this.selectedIcon != null : !selectedIcon.equals(this.selectedIcon)) {
			values.put("selected_icon_resource", this.selectedIcon);
			updated = true;
		}
		String overlay = c.getString(overlayColumn);
		if (overlay == null ? this.overlay != null : !overlay.equals(this.overlay)) {
			values.put("overlay_resource", this.overlay);
			updated = true;
		}
		return updated;
	}

	/**
	 * count becomes both _id and task_order, so the row built with count 3 gets id 3 and order 3.
	 * The array must cover every index CarouselUtil returns for these sixteen names.
	 */
	public void toArrayDefault(Object[] array, int count) {
		array[CarouselUtil.indexForTaskColumnName("_id")] = count;
		array[CarouselUtil.indexForTaskColumnName("task_tag")] = gId + ":" + taskTag;
		array[CarouselUtil.indexForTaskColumnName("task_name")] = taskName;
		// Alternative name, count visibility and is_updated always start cleared, whatever the
		// fields hold.
		array[CarouselUtil.indexForTaskColumnName("alternative_name")] = null;
		array[CarouselUtil.indexForTaskColumnName("intent")] = intentUri;
		array[CarouselUtil.indexForTaskColumnName("res_package")] = resPackage;
		array[CarouselUtil.indexForTaskColumnName("icon_resource")] = icon;
		array[CarouselUtil.indexForTaskColumnName("selected_icon_resource")] = selectedIcon;
		array[CarouselUtil.indexForTaskColumnName("overlay_resource")] = overlay;
		array[CarouselUtil.indexForTaskColumnName("task_order")] = count;
		array[CarouselUtil.indexForTaskColumnName("is_host")] = isHost;
		array[CarouselUtil.indexForTaskColumnName("tab_id")] = "0";
		array[CarouselUtil.indexForTaskColumnName("count_text")] = "0"; // init to "0"
		array[CarouselUtil.indexForTaskColumnName("count_text_visible")] = 0;
		array[CarouselUtil.indexForTaskColumnName("is_removable")] = isRemovable;
		array[CarouselUtil.indexForTaskColumnName("is_updated")] = 0;
	}

	@Override
	public String toString() {
		// Leaves out gId, countText and isCountTextVisible.
		StringBuilder builder = new StringBuilder();
		builder.append("TaskInfo[");
		builder.append("taskTag=" + taskTag);
		builder.append(", taskBane=" + taskName);
		builder.append(", intentUri=" + intentUri);
		builder.append(", resPackage=" + resPackage);
		builder.append(", icon=" + icon);
		builder.append(", selectedIcon=" + selectedIcon);
		builder.append(", overlay=" + overlay);
		builder.append(", taskOrder=" + taskOrder);
		builder.append(", isHost=" + isHost);
		builder.append(", isRemovable=" + isRemovable);
		builder.append("]");
		return builder.toString();
	}
}
