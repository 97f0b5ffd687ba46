package kz.obrirex.locust;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import androidx.fragment.app.FragmentActivity;
import dbfields.StringDB;

import tools.LatLonListener;

/**
 * Receives location updates both as a LocationListener and through LatLonListener. It also holds
 * the views of one form that is backed by two tables, guiTableDel and guiTableHealth.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {
	private ScrollView scrollView1 = null;
	
	private LocationManager _lm;
	
	public CheckBox cbTest;
	
	/**
	 * Coordinates start at 0 rather than null. Since 0,0 is also a valid position, these values
	 * alone cannot tell whether a position has been recorded.
	 */
	private double _lat = 0;
	private double _lon = 0;
	
	public String frmlocustdel_uid = null;
	public String frmlocusthealth_uid = null;
	
	public Integer del = null;
	public Long seq = null;

	public StringDB m_Filled = new StringDB("1");
	
	public View spiCountry = null;
	public View spiRegion = null;
	public EditText edtArea = null;
	public EditText edtDistrict = null;
	public EditText edtVillage = null;
	public EditText edtTerrain = null;
	public EditText edtObserver = null;
	public EditText edtDate = null;
	public EditText edtTimeZone = null;
	public EditText edtLatCenter = null;
	public EditText edtLonCenter = null;
	public ListView latlonList = null;
	
	public EditText edtObserverHealth = null;
	public EditText edtMonitoringDate = null;
	public EditText edtMonitoringTimeZone = null;
	public EditText edtLatCenter2 = null;
	public EditText edtLonCenter2 = null;
	public View spiFrmLocustDelFilled = null;
	
	public EditText edtBrigadeCount = null;
	public EditText edtBrigadeCountTrained = null;
	public EditText edtInfestedArea = null;
	public EditText edtTreatedArea = null;
	public EditText edtTreatedAreaCheck = null;
	public View spiVegType = null;
	public EditText edtVegHeight = null;
	public View spiVegCover = null;
	public EditText edtVegCrop = null;
	public EditText edtInsName = null;
	public EditText edtInsPartNumber = null;
	public EditText edtInsManufacturedDate = null;
	public EditText edtInsActiveSubstance = null;
	public EditText edtInsConcentration = null;
	public View spiInsFormulation = null;
	public EditText edtInsDose = null;
	public View spiInsDiluted = null;
	public EditText edtInsProportion = null;
	public EditText edtInsRate = null;
	public View spiInsContainerState = null;
	public EditText edtInsUsedVolume = null;
	public EditText edtSprFactVolume = null;
	public View spiSprObservation = null;
	public EditText edtSprDescription = null;
	public View spiCalibrConsumptionCheck = null;
	public EditText edtCalibrTime = null;
	public EditText edtCalibrVolume = null;
	public EditText edtCalibrRate = null;
	public View spiCalibrPrecipitation = null;
	public EditText edtCalibrWidthCard = null;
	public EditText edtCalibrWindSpeed = null;
	public EditText edtCalibrDropletCoating = null;
	public EditText edtCalibrPassesInterval = null;
	public View spiEffControl = null;
	public View spiEffTypeImpact = null;
	public EditText edtEffMortality = null;
	public EditText edtEffPassedTime = null;
	public View spiEffMethod = null;
	public View spiEffControl2 = null;
	public View spiEffTypeImpact2 = null;
	public EditText edtEffMortality2 = null;
	public EditText edtEffPassedTime2 = null;
	public View spiEffMethod2 = null;
	public View spiWeaTimeStart = null;
	public View spiWeaTimeEnd = null;
	public EditText edtWeaTemperatureStart = null;
	public EditText edtWeaTemperatureEnd = null;
	public View spiWindDirectionStart = null;
	public View spiWindDirectionEnd = null;
	public View spiSprayDirectionStart = null;
	public View spiSprayDirectionEnd = null;
	
	public View spiLocSpecies = null;
	public View spiLocHoppers = null;
	public EditText edtLocDensity = null;
	public View spiMainPurpose = null;
	public View spiSprPlatform = null;
	public View spiSprPlatformA = null;
	public View spiSprPlatformG = null;
	public View spiSprPlatformH = null;
	public EditText edtSprManufacturer = null;
	public EditText edtSprHeight = null;
	public View spiSprLeak = null;
	public EditText edtSprLeakPlace = null;
	public View spiSprDamage = null;
	public EditText edtSprDamagePlace = null;
	public View spiSprBarrier = null;
	public EditText edtSprBarrierSpace = null;
	public EditText edtSprSpeed = null;
	public View spiSprMarking = null;
	
	public CheckBox cbSafClothingGoggles = null;
	public CheckBox cbSafClothingMasks = null;
	public CheckBox cbSafClothingGloves = null;
	public CheckBox cbSafClothingOveralls = null;
	public CheckBox cbSafClothingCaps = null;
	public CheckBox cbSafClothingBoots = null;
	public CheckBox cbSafClothingAbsent = null;
	public EditText edtClothing = null;
	public View spiHlthProtectiveClothingClean = null;
	public EditText edtHlthClothingState = null;
	public View spiHlthClothingReserve = null;
	
	public EditText edtHlthOperatorPassport = null;
	public EditText edtHlthFilledPassport = null;
	public View spiHlthInhibition = null;
	public View spiOperatorExposedInsecticide = null;
	public EditText edtDescription = null;

	public EditText edtHlthDescription = null;
	public CheckBox cbTripleRinsed = null;
	public CheckBox cbPunctured = null;
	public CheckBox cbTakenBackToBase = null;
	public CheckBox cbLeftInField = null;
	public CheckBox cbBuried = null;
	public CheckBox cbBurned = null;
	public EditText edtSafEmptyContainers = null;
	public View spiSafObservedPollution = null;
	public EditText edtSafTypePollution = null;
	public View spiSafNonTarget = null;
	public EditText edtSafNonTargetEffect = null;
	public View spiSafNonTarget2 = null;
	public EditText edtSafNonTargetEffect2 = null;
	public EditText edtSafNonTargetEffectPerson = null;
	public View spiSafIncident = null;
	public EditText edtSafIncidentEffect = null;
	public View spiSafControl = null;
	public EditText edtSafControlActions = null;

	public View spiMapTreatment = null;
	public EditText edtImage1 = null;
	public EditText edtImage2 = null;
	public EditText edtImage3 = null;
	public EditText edtImage4 = null;
	public EditText edtImage5 = null;

	public EditText edtComments = null;
	
	
	public View spiRiskHouse = null;
	public EditText edtRiskHouseDistance = null;
	public View spiRiskHouseBufferZones = null;
	public View spiRiskHouseImpact = null;
	public View spiRiskHouseInformed = null;
	public View spiRiskWater = null;
	public EditText edtRiskWaterDistance = null;
	public View spiRiskWaterBufferZones = null;
	public View spiRiskWaterImpact = null;
	public View spiRiskApiary = null;
	public EditText edtRiskApiaryDistance = null;
	public View spiRiskApiaryInformed = null;
	public EditText edtRiskApiaryMeasure = null;
	public View spiRiskApiaryImpact = null;
	public View spiRiskAgricultural = null;
	public EditText edtRiskAgriculturalName = null;
	public EditText edtRiskAgriculturalPhase = null;
	public View spiRiskAgriculturalToxic = null;
	public View spiRiskAgriculturalInform = null;
	public View spiRiskSilk = null;
	public EditText edtRiskSilkDistance = null;
	public View spiRiskSilkInform = null;
	public EditText edtRiskSilkTreesMeasure = null;
	public View spiRiskSilkTreesImpact = null;
	public View spiRiskPastures = null;
	public View spiRiskPasturesInform = null;
	public View spiRiskPark = null;
	public EditText edtRiskParkType = null;
	public EditText edtRiskParkDistance = null;
	public View spiRiskParkBufferZones = null;
	public View spiRiskParkImpact = null;
	public View spiRiskProbeAnalysis = null;
	public EditText edtRiskProbeAnalysisName = null;
	public EditText edtRiskProbeAnalysisNumber = null;
	
	public View btnOk = null;
	public View btnCancel = null;
	public View btnGetGPSCenter2 = null;
	public View btnDelGPSCenter2 = null;
	public View btnOnMap = null;
	public View btnImage1 = null;
	public View btnImage2 = null;
	public View btnImage3 = null;
	public View btnImage4 = null;
	public View btnImage5 = null;
	public View btnDelImage1 = null;
	public View btnDelImage2 = null;
	public View btnDelImage3 = null;
	public View btnDelImage4 = null;
	public View btnDelImage5 = null;

	private DBGUITable guiTableDel = null;
	private DBGUITable guiTableHealth = null;

	public View btnInfoSafNonTargetEffectPerson = null;
	
	/**
	 * Checks that the number in edT lies between min and max. Returns a message naming both bounds
	 * when it does not, and "" otherwise, so an empty result does not prove the field held a
	 * number. Only NumberFormatException is caught, so a null edT is not handled here.
	 */
	public String checkMinMaxI(EditText edT, double min, double max){
		try{
			// The text is parsed as a double, so decimals such as "2.5" are accepted. Empty or
			// non-numeric text throws NumberFormatException and is caught below.
			double v = Double.parseDouble(edT.getText().toString());

			if ( !isInRange(min, max, v) ) {
				// Bounds are printed with Double.toString, so whole numbers keep a decimal point.
				// For example, min=0 and max=100 give "MIN=0.0 MAX=100.0 !".
				return "MIN="+Double.toString(min)+" MAX="+Double.toString(max)+" !";
			}
		}
		catch(NumberFormatException e){
			return "";
		}
		
		return "";
	}
}
