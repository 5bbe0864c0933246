/*
 * Declares one callback that returns a divider type for an integer argument.
 */
package com.htc.widget;

public abstract interface IDividerController
{
  public abstract int getDividerType(int paramInt);
}
