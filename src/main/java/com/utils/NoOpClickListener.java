/*
 * Click handler that does nothing when tapped; PlayerView holds one as noopClickListener.
 */
package com.utils;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener
{
  final PlayerView player;

  NoOpClickListener(PlayerView playerView)
  {
    player = playerView;
  }

  @Override
  public final void onClick(View paramView)
  {
  }
}
