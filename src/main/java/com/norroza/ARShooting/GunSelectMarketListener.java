package com.norroza.ARShooting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class GunSelectMarketListener implements View.OnClickListener
{
	private GunSelect gunSelect;
	
	GunSelectMarketListener(GunSelect gunSelect)
	{
		this.gunSelect = gunSelect;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Opens the market listing of the app id below through whatever activity handles market
		// URIs; with no handler the tap does nothing.
		Uri uri = Uri.parse("market://details?id=com.projectx.ARShootingUltimate");
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			gunSelect.startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}
}
