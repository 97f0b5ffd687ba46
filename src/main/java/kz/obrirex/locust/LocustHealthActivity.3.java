package kz.obrirex.locust;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import androidx.fragment.app.FragmentActivity;

import dbfields.AutoCompleteTextViewDB;
import java.util.ArrayList;

import tools.LatLonListener;

/**
 * Activity form whose field views are public and start null; they have to be assigned before
 * onResume, which reads every one of them. It takes location updates through LocationListener and
 * LatLonListener.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {

    /**
     * Each spi field may hold an AutoCompleteTextViewDB or some other view; only the
     * AutoCompleteTextViewDB ones get their adapter refreshed in onResume.
     */
    public View spiCountry=null;
    public View spiRegion=null;

    /**
     * Shows the list of collected coordinate points; its adapter is always cast to LatLonAdapter
     * when state is saved or restored.
     */
    public ListView latlonList=null;

    public View spiVegType=null;
    public View spiVegCover=null;

    public View spiInsFormulation=null;
    public View spiInsDiluted=null;
    public View spiInsContainerState=null;

    public View spiSprObservation=null;

    public View spiCalibrConsumptionCheck=null;
    public View spiCalibrPrecipitation=null;

    public View spiEffControl=null;
    public View spiEffTypeImpact=null;
    public View spiEffMethod=null;

    public View spiEffControl2=null;
    public View spiEffTypeImpact2=null;
    public View spiEffMethod2=null;

    public View spiWeaTimeStart=null;
    public View spiWeaTimeEnd=null;

    public View spiWindDirectionStart=null;
    public View spiWindDirectionEnd=null;

    public View spiSprayDirectionStart=null;
    public View spiSprayDirectionEnd=null;

    public View spiLocSpecies=null;
    public View spiLocHoppers=null;
    public View spiMainPurpose=null;

    public View spiSprPlatform=null;
    public View spiSprPlatformA=null;
    public View spiSprPlatformG=null;
    public View spiSprPlatformH=null;

    public View spiSprLeak=null;
    public View spiSprDamage=null;
    public View spiSprBarrier=null;
    public View spiSprMarking=null;

    public View spiHlthProtectiveClothingClean=null;
    public View spiHlthClothingReserve=null;
    public View spiHlthInhibition = null;

    public View spiOperatorExposedInsecticide=null;
    public View spiSafObservedPollution=null;
    public View spiSafNonTarget=null;
    public View spiSafNonTarget2=null;
    public View spiSafIncident=null;
    public View spiSafControl=null;

    public View spiMapTreatment=null;

    public View spiRiskHouse=null;
    public View spiRiskHouseBufferZones=null;
    public View spiRiskHouseImpact=null;
    public View spiRiskHouseInformed=null;

    public View spiRiskWater=null;
    public View spiRiskWaterBufferZones=null;
    public View spiRiskWaterImpact=null;

    public View spiRiskApiary=null;
    public View spiRiskApiaryInformed=null;
    public View spiRiskApiaryImpact=null;

    public View spiRiskAgricultural = null;
    public View spiRiskAgriculturalToxic = null;
    public View spiRiskAgriculturalInform = null;

    public View spiRiskSilk=null;
    public View spiRiskSilkInform=null;
    public View spiRiskSilkTreesImpact=null;

    public View spiRiskPastures=null;
    public View spiRiskPasturesInform=null;

    public View spiRiskPark=null;
    public View spiRiskParkBufferZones=null;
    public View spiRiskParkImpact=null;

    public View spiRiskProbeAnalysis=null;

    /**
     * Refreshes the adapter of every form field that is an AutoCompleteTextViewDB, so lists fed
     * from the database are reloaded each time the activity comes back to the front. Every spi
     * field is dereferenced here, so each one must hold a view before the first onResume; a field
     * left null throws NullPointerException.
     */
    @Override
    public void onResume() {
        super.onResume();

        // getClass().toString() yields "class " followed by the full class name, so this substring
        // test matches AutoCompleteTextViewDB and any class whose full name contains that text. A
        // subclass with a different name is not matched and keeps its old adapter. Other view
        // types, such as plain spinners, are skipped.
        if (spiCountry.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCountry).updateAdapter(this);
        }
        if (spiRegion.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRegion).updateAdapter(this);
        }

        if (spiVegType.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiVegType).updateAdapter(this);
        }
        if (spiVegCover.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiVegCover).updateAdapter(this);
        }

        if (spiInsFormulation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsFormulation).updateAdapter(this);
        }
        if (spiInsDiluted.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsDiluted).updateAdapter(this);
        }
        if (spiInsContainerState.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiInsContainerState).updateAdapter(this);
        }

        if (spiWeaTimeStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWeaTimeStart).updateAdapter(this);
        }
        if (spiWeaTimeEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWeaTimeEnd).updateAdapter(this);
        }
        if (spiWindDirectionStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWindDirectionStart).updateAdapter(this);
        }
        if (spiWindDirectionEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiWindDirectionEnd).updateAdapter(this);
        }
        if (spiSprayDirectionStart.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprayDirectionStart).updateAdapter(this);
        }
        if (spiSprayDirectionEnd.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprayDirectionEnd).updateAdapter(this);
        }

        if (spiLocSpecies.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiLocSpecies).updateAdapter(this);
        }
        if (spiLocHoppers.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiLocHoppers).updateAdapter(this);
        }
        if (spiMainPurpose.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiMainPurpose).updateAdapter(this);
        }

        if (spiSprPlatform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatform).updateAdapter(this);
        }
        if (spiSprPlatformA.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformA).updateAdapter(this);
        }
        if (spiSprPlatformG.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformG).updateAdapter(this);
        }
        if (spiSprPlatformH.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprPlatformH).updateAdapter(this);
        }
        if (spiSprLeak.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprLeak).updateAdapter(this);
        }
        if (spiSprDamage.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprDamage).updateAdapter(this);
        }
        if (spiSprBarrier.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprBarrier).updateAdapter(this);
        }
        if (spiSprMarking.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprMarking).updateAdapter(this);
        }

        if (spiSprObservation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSprObservation).updateAdapter(this);
        }
// :calibr
        if (spiCalibrConsumptionCheck.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCalibrConsumptionCheck).updateAdapter(this);
        }
        if (spiCalibrPrecipitation.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiCalibrPrecipitation).updateAdapter(this);
        }
// :effectiveness
        if (spiEffControl.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffControl).updateAdapter(this);
        }
        if (spiEffTypeImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffTypeImpact).updateAdapter(this);
        }
        if (spiEffMethod.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffMethod).updateAdapter(this);
        }

        if (spiEffControl2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffControl2).updateAdapter(this);
        }
        if (spiEffTypeImpact2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffTypeImpact2).updateAdapter(this);
        }
        if (spiEffMethod2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiEffMethod2).updateAdapter(this);
        }

// :health
        if (spiHlthProtectiveClothingClean.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthProtectiveClothingClean).updateAdapter(this);
        }
        if (spiHlthClothingReserve.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthClothingReserve).updateAdapter(this);
        }
        if (spiHlthInhibition.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiHlthInhibition).updateAdapter(this);
        }

// :safety
        if (spiOperatorExposedInsecticide.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiOperatorExposedInsecticide).updateAdapter(this);
        }
        if (spiSafObservedPollution.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafObservedPollution).updateAdapter(this);
        }
        if (spiSafNonTarget.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafNonTarget).updateAdapter(this);
        }
        if (spiSafNonTarget2.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafNonTarget2).updateAdapter(this);
        }
        if (spiSafIncident.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafIncident).updateAdapter(this);
        }
        if (spiSafControl.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiSafControl).updateAdapter(this);
        }

// :map
        if (spiMapTreatment.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiMapTreatment).updateAdapter(this);
        }

// :risk
        if (spiRiskHouse.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouse).updateAdapter(this);
        }
        if (spiRiskHouseBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseBufferZones).updateAdapter(this);
        }
        if (spiRiskHouseImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseImpact).updateAdapter(this);
        }
        if (spiRiskHouseInformed.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskHouseInformed).updateAdapter(this);
        }

        if (spiRiskWater.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWater).updateAdapter(this);
        }
        if (spiRiskWaterBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWaterBufferZones).updateAdapter(this);
        }
        if (spiRiskWaterImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskWaterImpact).updateAdapter(this);
        }

        if (spiRiskApiary.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiary).updateAdapter(this);
        }
        if (spiRiskApiaryInformed.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiaryInformed).updateAdapter(this);
        }
        if (spiRiskApiaryImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskApiaryImpact).updateAdapter(this);
        }

        if (spiRiskAgricultural.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgricultural).updateAdapter(this);
        }
        if (spiRiskAgriculturalToxic.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgriculturalToxic).updateAdapter(this);
        }
        if (spiRiskAgriculturalInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskAgriculturalInform).updateAdapter(this);
        }

        if (spiRiskSilk.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilk).updateAdapter(this);
        }
        if (spiRiskSilkInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilkInform).updateAdapter(this);
        }
        if (spiRiskSilkTreesImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskSilkTreesImpact).updateAdapter(this);
        }

        if (spiRiskPastures.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPastures).updateAdapter(this);
        }
        if (spiRiskPasturesInform.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPasturesInform).updateAdapter(this);
        }

        if (spiRiskPark.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskPark).updateAdapter(this);
        }
        if (spiRiskParkBufferZones.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskParkBufferZones).updateAdapter(this);
        }
        if (spiRiskParkImpact.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskParkImpact).updateAdapter(this);
        }

        if (spiRiskProbeAnalysis.getClass().toString().indexOf("dbfields.AutoCompleteTextViewDB")!=-1) {
            ((AutoCompleteTextViewDB)spiRiskProbeAnalysis).updateAdapter(this);
        }

        // Runs only after every adapter above has been refreshed.
        updateAlpha();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // latlonList must have a LatLonAdapter set, or this cast throws ClassCastException; the
        // points are read straight from the adapter's list.
        ArrayList<LatLon> latlonPositions=((LatLonAdapter)latlonList.getAdapter()).latlonList;
        for (int i=0;i<latlonPositions.size();i++) {
            // The key "LatLon" must match the key read in onRestoreInstanceState.
            outState.putParcelableArrayList("LatLon", latlonPositions);
        }
    }
    /**
     * Android calls this after onStart, so latlonList and its LatLonAdapter must already be set up
     * by then.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LatLonAdapter latlonAdapter=((LatLonAdapter)latlonList.getAdapter());
        // The adapter's list is replaced by the one saved under "LatLon", not merged with it, so
        // points held before the restore are dropped.
        latlonAdapter.latlonList = savedInstanceState.getParcelableArrayList("LatLon");
        latlonAdapter.notifyDataSetChanged();
        // This runs after notifyDataSetChanged, so the height is worked out from the restored
        // items rather than the old ones.
        Tools.setListViewHeightBasedOnItems(latlonList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Opens SetupActivity on top of this form; onResume runs again when the user comes
                // back, which reloads the database-backed lists.
                startActivity(new Intent(this, SetupActivity.class));
            return true;
        }
        // Returning false lets Android keep handling any menu item other than the settings action.
        return false;
    }

}
