/*
 * Adapter base adding expand and shrink, an expansion query, data readiness and emptiness checks,
 * and a dismiss flag.
 */
package com.htc.widget;

import android.widget.BaseAdapter;

abstract class IHtcShareViaAdapter extends BaseAdapter
{
  abstract void expand();

  abstract int isExpanded();

  abstract boolean isDataReady();

  abstract boolean isDataEmpty();

  abstract void setIsDimissOk(boolean flag);

  abstract void shrink();
}
