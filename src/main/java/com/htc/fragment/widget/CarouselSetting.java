/*
 * Holds two column lists for the task table: the full set of sixteen columns, and a six-column
 * subset covering identity, naming, resource package and overlay.
 */
package com.htc.fragment.widget;

class CarouselSetting {
	static final String[] TAKCOLUMNNAMES = new String[] {
        "_id",
        "task_tag",
        "task_name",
        "alternative_name",
        "intent",
        "res_package",
        "icon_resource",
        "selected_icon_resource",
        "overlay_resource",
        "task_order",
        "is_host",
        "tab_id",
        "count_text",
        "count_text_visible",
        "is_removable",
        "is_updated"
    };
    
    /**
     * Every entry here also appears in the full list above.
     */
    static final String[] TASKCONTENTCOLUMNS = new String[] {
        "_id",
        "task_tag",
        "task_name",
        "alternative_name",
        "res_package",
        "overlay_resource"
    };

}
