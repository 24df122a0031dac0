/*
 * Base fragment that shows a layout inflated ahead of time and routes clicks back into subclass
 * hooks. onAttach requires the host to be a BaseFragmentActivity that also implements
 * OnFragmentInteractionListener. A subclass must call setFragmentContentView before onCreateView
 * runs, because onCreateView only returns the stored view. That call also makes this fragment the
 * activity's command listener, so clicks the activity dispatches arrive in execute, while views
 * wired through setOnClick reach onBaseClick instead.
 */
package com.tellefen.xu.jumai.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements BaseFragmentActivity.CommandListener
{


	protected BaseFragmentActivity context;
    protected  View view;
	private OnFragmentInteractionListener mListener;
	protected DestoryListener destorylistener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast sits outside the try, so a host that is not a BaseFragmentActivity fails with a
		// plain ClassCastException that lacks the message below.
		context = (BaseFragmentActivity) activity;
		try
		{
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	public void setFragmentContentView(int layout)
	{
        // Needs the context set in onAttach, so it cannot run earlier; inflating with a null
        // parent means the root's layout params are not resolved against any container.
        view =LayoutInflater.from(context).inflate(layout, null);
        // The activity holds one listener, so the fragment that calls this last replaces any
        // earlier one.
        context.setCommandlistener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
        // Ignores inflater and container, and returns null if setFragmentContentView was not
        // called first.
        return view;
    }

    public FragmentManager getSupportFragmentManager()
    {
        return context.getSupportFragmentManager();
    }
    public View findViewById(int id) {
        return  view.findViewById(id);
    }
    public Context getFragment(){
        return  view.getContext();
    }
    public FragmentActivity getContext(){
        return  context;
    }
	@Override
	public void onDestroy()
	{
		if (destorylistener!=null) {
			destorylistener.FragmentDestory();
		}
		super.onDestroy();
	}
	

	public interface DestoryListener
	{
		public void FragmentDestory();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// After detach, onButtonPressed does nothing, but the context field is kept.
		mListener = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	//##################
	//基界面封装
	//##################
	public void execute(View v){

	}
	public DestoryListener getDestorylistener() {
		return destorylistener;
	}

	public void setDestorylistener(DestoryListener destorylistener) {
		this.destorylistener = destorylistener;
	}

	public interface OnFragmentInteractionListener
	{

		public void onFragmentInteraction(Uri uri);
	}

	public void onButtonPressed(Uri uri)
	{
		if (mListener != null)
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	public void setOnClick(View v)
	{
		v.setOnClickListener(new MyOnClick());
	}

	public void onBaseClick(View v)
	{

	}

	class MyOnClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			onBaseClick(v);
		}

	}


}
