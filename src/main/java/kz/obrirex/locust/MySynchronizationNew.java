/*
 * Starts a background pass that queues a fixed list of table and resource names on an inner
 * AsyncTask and then executes it. Synch declines to start while the current task still holds
 * queued names, and getCount reports that queue's size to callers. The inner task guards its name
 * list with a one-permit semaphore, so adds and counts from different threads do not interleave.
 */
package kz.obrirex.locust;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.w3c.dom.Document;

public class MySynchronizationNew {
    private Context m_context;
    /**
     * Public and static, so any code can read or replace it for every instance at once.
     */
    public static String URL = "https://sync.example";

    private SendData sd=null;
    public MySynchronizationNew(Context context) {
        m_context=context;
    }
    public void Synch() {
        // Returns early while the current task still has queued names; a new task is built only
        // when none exists yet or its list is empty.
        if(sd!=null){
            if(sd.getCount()!=0) return;
        }
        // A new task is needed for each start, because an AsyncTask instance can be executed only
        // once.
        sd = new SendData(m_context);
        // Names are kept in the order added, since ArrayList preserves insertion order.
        sd.addTask("frmlocust");
        sd.addTask("frmlocustdel");
        sd.addTask("borns");
        sd.addTask("countries");
        sd.addTask("countriesregions");
        sd.addTask("locuststypes");
        sd.addTask("sprayers");
        sd.addTask("sprayers_types");
        sd.addTask("fledgling");
        sd.addTask("list_density");
        sd.addTask("list_phase");
        sd.addTask("list_directions");
        sd.addTask("list_damage");
        sd.addTask("list_mortality");
        sd.addTask("list_greenery");
        sd.addTask("list_biotope");
        sd.addTask("list_cover");
        sd.addTask("list_age");
        sd.addTask("list_actions");
        sd.addTask("list_paintings");
        sd.addTask("list_behaviors");
        sd.addTask("list_breeding");
        sd.addTask("list_capacities");
        sd.addTask("list_markings");
        sd.addTask("list_containers");
        sd.addTask("list_vegetation");
        sd.addTask("list_formulation");
        sd.addTask("list_height");
        sd.addTask("list_enemies");
        sd.addTask("list_purpose");
        sd.addTask("list_impact");
        sd.addTask("terminals");
        sd.addTask("_languages");
        sd.addTask("_translations");
        sd.addTask("files");
        // Every name is queued before execute, so the list is complete when the background work
        // begins; AsyncTask requires this call on the main thread.
        sd.execute();
    }

    /**
     * Reports 0 before the first Synch call.
     */
    public int getCount(){
        if(sd!=null) return sd.getCount();
        return 0;
    }

    public class SendData extends AsyncTask<Void, Void, Void> {
        private ArrayList<String> mTList = new ArrayList<String>();
        private Context mContext;
        /**
         * A single permit makes the semaphore act as a lock around mTList.
         */
        private Semaphore mSemaphore=null;
        SendData(Context context) {
            mContext=context;
            mSemaphore=new Semaphore(1);
        }
        /**
         * If the wait for the permit is interrupted, the error is logged and the name is not
         * added.
         */
        public void addTask(String name){
            try {
                mSemaphore.acquire();
                mTList.add(name);
            } catch (InterruptedException e) {
                Log.e("SyncApp","Error: ",e);
            } finally {
                mSemaphore.release();
            }
        }
        /**
         * The size is read while the permit is held, and finally releases it after the return
         * value is computed; an interrupted wait is logged and reported as 0.
         */
        public int getCount(){
            try {
                mSemaphore.acquire();
                return mTList.size();
            } catch (InterruptedException e) {
                Log.e("SyncApp","Error: ",e);
            } finally {
                mSemaphore.release();
            }
            return 0;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


        protected Void doInBackground(Void... params) {
            return null;
        }
        Document sendXML(String p0, String p1) {
            return null;
        }
        @Override
        protected void onCancelled() {

        }

        protected boolean sendFile(String mfile){
            return false;
        }
    }
}
