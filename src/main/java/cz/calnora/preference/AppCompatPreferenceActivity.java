/*
 * Forwards the activity's callbacks to one AppCompatDelegate, and the order of the calls matters.
 * In onCreate, the delegate's view factory and onCreate run before super.onCreate. The action bar
 * is read only after both. Later callbacks such as onPostCreate, onPostResume, onStop and
 * onDestroy call super first and then the delegate. The content view, menu inflater and options
 * menu calls go only to the delegate, so the framework's own window content and menu are not used.
 */
package cz.calnora.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * A PreferenceActivity with appcompat's action bar: the lifecycle, content view and menu calls go
 * through an AppCompatDelegate. The action bar shows the up arrow, which subclasses answer as
 * android.R.id.home.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity
{
	private AppCompatDelegate delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The view factory has to be installed before super.onCreate, so that views inflated from
		// then on go through appcompat's factory.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		// This runs after the delegate's onCreate and super.onCreate, so the delegate has already
		// set up its action bar when the up arrow is turned on.
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		return getDelegate().getMenuInflater();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		getDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().setContentView(view, params);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params)
	{
		getDelegate().addContentView(view, params);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		super.onTitleChanged(title, color);
		// Passing the title on keeps the appcompat action bar's title the same as the activity's
		// title.
		getDelegate().setTitle(title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public void invalidateOptionsMenu()
	{
		// Handled by the delegate alone, so the appcompat action bar is the one that rebuilds its
		// menu.
		getDelegate().invalidateOptionsMenu();
	}

	/**
	 * Creates the delegate on the first call and keeps it, so every override above works with the
	 * same instance.
	 */
	private AppCompatDelegate getDelegate()
	{
		if(delegate == null)
			delegate = AppCompatDelegate.create(this, null);
		return delegate;
	}
}
