/*
 * Applies the locale through Tools.loadLocale when the application starts and again after every
 * configuration change.
 */
package kz.obrirex.locust;

import android.app.Application;
import android.content.res.Configuration;

public class Locust extends Application 
{
    @Override
    public void onCreate() 
    {
        Tools.loadLocale(this);
    }  
 
    @Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
		Tools.loadLocale(this);
	}
}
