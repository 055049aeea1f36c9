/*
 * Makes the footer button of the given FooterClickListener's activity unclickable. As a view
 * change, it belongs on the UI thread.
 */
package ixlevo.punter;

final class DisableFooterRunnable implements Runnable {

	final FooterClickListener footerListener;
	
	DisableFooterRunnable(FooterClickListener footerListener) {
		this.footerListener = footerListener;
	}

	@Override
	public void run() {
		
		// the footer stops taking clicks; nothing in this class enables it again
		footerListener.activity.footerButton.setClickable(false);
	}
}
