package com.galvelio.diniya16;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

	static AlertDialog createAboutDialog( Context context )
	{

		String title = context.getString( R.string.about_dialog_title, context.getString( R.string.app_name ) );
		// The themed wrapper is used both to inflate the view and to build the dialog, so the
		// layout and the dialog frame share the AboutDialog style.
		Context dialogContext = new ContextThemeWrapper( context, R.style.AboutDialog );
		View view = View.inflate( dialogContext, R.layout.about_dialog, null );
		TextView widget = (TextView) view.findViewById( R.id.app_version );
		if ( widget != null )
		{
			// The version is inserted into a resource template and parsed as HTML, so markup in
			// the template is rendered rather than shown literally.
			widget.setText( Html.fromHtml( context.getString( R.string.about_dialog_app_version, getAppVersion( context ) ) ) );
		}

		widget = (TextView) view.findViewById( R.id.app_developer );
		if ( widget != null )
		{
			widget.setText( Html.fromHtml( context.getString( R.string.about_dialog_developed_by, "<b>Sample Works</b>" ) ) );
			widget.setVisibility( View.VISIBLE );
		}

		widget = (TextView) view.findViewById( R.id.build_version );
		if ( widget != null )
		{
			widget.setText( context.getString( R.string.about_dialog_build_version, "4.6.0/332" ) );
		}
		widget = (TextView) view.findViewById( R.id.copyright );
		if ( widget != null )
		{
			widget.setText( context.getString( R.string.about_dialog_copyright, "2016" ) );
		}

		View section = view.findViewById( R.id.about_separator );
		if ( section != null )
		{
			section.setVisibility( View.VISIBLE );
		}

		section = view.findViewById( R.id.about_andromo );
		if ( section != null )
		{
			section.setVisibility( View.GONE );
		}

		section = view.findViewById( R.id.andromo_logo );
		if ( section != null )
		{
			section.setVisibility( View.GONE );
		}

		section = view.findViewById( R.id.andromo_banner );
		if ( section != null )
		{
			section.setVisibility( View.GONE );
		}

		widget = (TextView) view.findViewById( R.id.custom_text );
		if ( widget != null )
		{
			widget.setVisibility( View.GONE );
		}

		Analytics.init();

		section = view.findViewById( R.id.analytics_notice );
		if ( section != null )
		{
			section.setVisibility( View.GONE );
		}

		// Passing null as the OK listener means the button only dismisses the dialog.
		return new AlertDialog.Builder( dialogContext )
			.setTitle( title )
			.setView( view )
			.setPositiveButton( android.R.string.ok, null )
			.setIcon( R.drawable.ic_launcher_icon )
			.create();

	}

	private static String getAppVersion( Context context )
	{

		// Starts empty so the version line still renders, without a number, when the package
		// lookup throws NameNotFoundException.
		String version = "";
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA );
			version = pkgInfo.versionName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			// Ignore this exception
		}

		return version;

	}

}
