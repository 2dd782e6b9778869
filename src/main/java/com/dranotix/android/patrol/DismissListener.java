/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package com.dranotix.android.patrol;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener
{
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
