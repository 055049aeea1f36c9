/*
 * Hides the owning activity's loading and progress bars; RequestHandler posts it to the activity's
 * handler on video status code 10.
 */
package ixlevo.punter;

import android.view.View;

final class HideLoadingRunnable
  implements Runnable
{
  final RequestHandler owner;

  HideLoadingRunnable(RequestHandler requestHandler)
  {
    owner = requestHandler;
  }

  @Override
  public final void run()
  {
	owner.activity.loadingBar.setVisibility(View.GONE);
    owner.activity.progressBar.setVisibility(View.GONE);
  }
}
