/*
 * Base activity that hides the title bar and forwards clicks on views registered through
 * setOnClick to one CommandListener, dropping them while none is set.
 */
package com.tellefen.xu.jumai.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener
{
	public static boolean isStateBar = false;

	protected boolean savedState=false;

	protected CommandListener commandlistener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);/**去除标题栏**/
	}

	@Override
	public void onClick(View v)
	{
		if (commandlistener!=null) {
			this.commandlistener.execute(v);
		}
	}

	public void setOnClick(View v)
	{
		v.setOnClickListener(this);
	}

	public void setCommandlistener(CommandListener commandlistener)
	{
		this.commandlistener = commandlistener;
	}

	public interface CommandListener
	{
		public void execute(View v);
	}
}
