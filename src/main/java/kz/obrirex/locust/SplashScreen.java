/*
 * Opens and closes the database once through DbOpenHelper and loads the saved locale. A background
 * thread then waits 1.5 seconds, or less if the screen is touched, before starting MainActivity
 * and finishing.
 */
package kz.obrirex.locust;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashScreen extends Activity {
	private Thread splashTread;
	protected int _splashTime = 1500;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
        DbOpenHelper mHelper = new DbOpenHelper(SplashScreen.this);

        SQLiteDatabase db = null;
        try{
        // Any failure to open is only printed, and startup continues.
        db = mHelper.getReadableDatabase();
        } catch(Exception e){
        	   e.printStackTrace();
        }
        finally{
        	if(db != null)
        		db.close();
        }
		
		mHelper.close();

		Tools.loadLocale(this);
		
		final SplashScreen splashScreen = this;

		splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// The thread waits on itself, the same object onTouchEvent notifies, so a
					// touch ends the delay early.
					synchronized (this) {
						wait(_splashTime);
					}

				} catch (InterruptedException e) {
				} finally {
					// Sits in finally so MainActivity starts after a timeout, a touch or an
					// interrupt alike.
					finish();
					Intent intent = new Intent();
					intent.setClass(splashScreen, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
		splashTread.start();
	}

	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// notifyAll may only be called while holding the thread's monitor.
			synchronized (splashTread) {
				splashTread.notifyAll();
			}
		}
		return true;
	}
}
