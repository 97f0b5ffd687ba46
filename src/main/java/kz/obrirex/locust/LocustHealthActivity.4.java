package kz.obrirex.locust;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import dbfields.fieldDB;
import dbfields.selectDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import tools.LatLonListener;

/**
 * Form screen whose public fields hold the selects and text inputs of one record. The selects are
 * kept as View and cast to selectDB or fieldDB wherever a value is read or cleared.
 */
public class LocustHealthActivity extends FragmentActivity implements LocationListener, LatLonListener {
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
    public View spiEffControl2 = null;
    public View spiEffTypeImpact2 = null;
    public EditText edtEffMortality2 = null;
    public EditText edtEffPassedTime2 = null;
    public View spiEffMethod2 = null;
    public View spiSprLeak = null;
    public EditText edtSprLeakPlace = null;
    public View spiSprDamage = null;
    public EditText edtSprDamagePlace = null;
    public View spiHlthProtectiveClothingClean = null;
    public EditText edtHlthClothingState = null;
    public View spiSafObservedPollution = null;
    public EditText edtSafTypePollution = null;
    public View spiSafNonTarget2 = null;
    public EditText edtSafNonTargetEffect2 = null;
    public EditText edtSafNonTargetEffectPerson = null;
    public View spiSafControl = null;
    public EditText edtSafControlActions = null;
    public EditText edtImage1 = null;
    public EditText edtImage2 = null;
    public EditText edtImage3 = null;
    public EditText edtImage4 = null;
    public EditText edtImage5 = null;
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
    public View spiRiskAgriculturalInform = null;
    public View spiRiskAgricultural = null;
    public EditText edtRiskAgriculturalName = null;
    public EditText edtRiskAgriculturalPhase = null;
    public View spiRiskAgriculturalToxic = null;
    public View spiRiskSilkInform = null;
    public View spiRiskSilk = null;
    public EditText edtRiskSilkDistance = null;
    public EditText edtRiskSilkTreesMeasure = null;
    public View spiRiskSilkTreesImpact = null;
    public View spiRiskPasturesInform = null;
    public View spiRiskPastures = null;
    public View spiRiskParkBufferZones = null;
    public View spiRiskPark = null;
    public EditText edtRiskParkType = null;
    public EditText edtRiskParkDistance = null;
    public View spiRiskParkImpact = null;
    public View spiRiskProbeAnalysis = null;
    public EditText edtRiskProbeAnalysisName = null;
    public EditText edtRiskProbeAnalysisNumber = null;

    /**
     * Receives the result of one of the five photo requests. It scales the photo to 1920 on its
     * longer side, re-saves it as JPEG, and prefixes the file name with its CRC32 in hex. The new
     * name is then written into the matching image field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 5 match the five photo slots edtImage1 to edtImage5. Any other code,
        // and any result other than RESULT_OK, leaves the form untouched.
        if(requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 5){
            if (resultCode == RESULT_OK){

                SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
                // The photo's file name comes from the "IMAGE_NAME" preference, not from the
                // returned Intent. That name must be stored under "IMAGE_NAME" before the picture
                // request starts, or this reads the wrong file.
                String photofile = prefs.getString("IMAGE_NAME", null);
                try{
                    Bitmap bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    // A photo whose longer side is exactly 1920 keeps its size. Any other size,
                    // smaller or larger, goes through Tools.getResizeBMP with 1920.
                    if(Math.max(bmp.getWidth(), bmp.getHeight()) != 1920){
                        bmp = Tools.getResizeBMP(bmp, 1920);
                    }

                    // The photo is overwritten in place as JPEG at quality 90, even when it was
                    // not resized. The bytes on disk therefore always change after this step.
                    FileOutputStream fOut =  new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                    fOut.close();

                    // create check sum
                    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile));
                    // The checksum is taken only after the rewritten file is flushed and closed,
                    // so it describes the bytes that stay on disk.
                    CRC32 crc = new CRC32( );
                    crc.reset();
                    int c;
                    // Each read() returns one byte as 0 to 255, or -1 at the end. The buffered
                    // stream keeps these single-byte reads from hitting the file each time.
                    while ((c = fis.read()) != -1) {
                        crc.update(c);
                    }
                    // toHexString drops leading zeros, so the prefix is 1 to 8 lowercase hex
                    // digits. For example, a CRC of 0x0000ABCD gives "abcd".
                    String crc_str = Long.toHexString(crc.getValue());
                    // The new name is "<crc>_<old name>". For example, CRC 1a2b3c4d and file
                    // "p.jpg" give "1a2b3c4d_p.jpg".
                    File newName = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + crc_str + "_" + photofile);
                    fis.close();

                    //переименование файла

                    File photo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Locust/" + photofile);
                    photo.renameTo(newName);
                    // The field gets the same prefixed name the file is renamed to, so the stored
                    // name points at the renamed file.
                    if(requestCode == 1){
                        edtImage1.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 2){
                        edtImage2.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 3){
                        edtImage3.setText(crc_str + "_" + photofile);
                    }
                    if(requestCode == 4){
                        edtImage4.setText(crc_str + "_" + photofile);
                    }
                    if (requestCode == 5){
                        edtImage5.setText(crc_str + "_" + photofile);
                    }
                }catch (IOException e){
                    // On an I/O error the stack trace is logged under "CCALM", and no image field
                    // is changed.
                    Log.e("CCALM", "Error: ", e);
                }
            }
        }
    }


    // Shows or hides the dependent form rows and clears the values of hidden ones
    public void updateAlpha(){
        // Every row id looked up in updateAlpha must exist in the current layout. A missing id
        // gives null, and the following setVisibility call throws.
        LinearLayout llSafTypePollution = (LinearLayout)findViewById(R.id.llSafTypePollution);
        // Rule for each block below: a parent select with the value "1" shows its dependent rows.
        // A null value or any other value hides them and clears what they hold, so hidden answers
        // are never kept.
        if(((selectDB) spiSafObservedPollution).getValue() != null && ((selectDB) spiSafObservedPollution).getValue().equals("1")){
            llSafTypePollution.setVisibility(View.VISIBLE);
        }else{
            edtSafTypePollution.setText("");
            llSafTypePollution.setVisibility(View.GONE);
        }
        LinearLayout llSafNonTargetEffect2 = (LinearLayout)findViewById(R.id.llSafNonTargetEffect2);
        LinearLayout llSafNonTargetEffectPerson = (LinearLayout)findViewById(R.id.llSafNonTargetEffectPerson);
        if(((selectDB) spiSafNonTarget2).getValue() != null && ((selectDB) spiSafNonTarget2).getValue().equals("1")){
            llSafNonTargetEffect2.setVisibility(View.VISIBLE);
            llSafNonTargetEffectPerson.setVisibility(View.VISIBLE);
        }else{
            edtSafNonTargetEffect2.setText("");
            edtSafNonTargetEffectPerson.setText("");
            llSafNonTargetEffect2.setVisibility(View.GONE);
            llSafNonTargetEffectPerson.setVisibility(View.GONE);
        }
        LinearLayout llHlthClothingState = (LinearLayout)findViewById(R.id.llHlthClothingState);
        // This test is inverted: the clothing-state row shows only when a value is chosen and it
        // is not "1". A null value hides the row, the same as "1".
        if(((selectDB) spiHlthProtectiveClothingClean).getValue() != null && !((selectDB) spiHlthProtectiveClothingClean).getValue().equals("1")){
            llHlthClothingState.setVisibility(View.VISIBLE);
        }else{
            edtHlthClothingState.setText("");
            llHlthClothingState.setVisibility(View.GONE);
        }
        LinearLayout llEffTypeImpact2 = (LinearLayout)findViewById(R.id.llEffTypeImpact2);
        LinearLayout llEffMortality2 = (LinearLayout)findViewById(R.id.llEffMortality2);
        LinearLayout llEffPassedTime2 = (LinearLayout)findViewById(R.id.llEffPassedTime2);
        LinearLayout llEffMethod2 = (LinearLayout)findViewById(R.id.llEffMethod2);
        // When the control answer is not "1", the two dependent selects are reset with
        // setValue(null). The two text inputs are emptied.
        if(((selectDB) spiEffControl2).getValue() != null && ((selectDB) spiEffControl2).getValue().equals("1")){
            llEffTypeImpact2.setVisibility(View.VISIBLE);
            llEffMortality2.setVisibility(View.VISIBLE);
            llEffPassedTime2.setVisibility(View.VISIBLE);
            llEffMethod2.setVisibility(View.VISIBLE);
        }else{
            ((selectDB) spiEffTypeImpact2).setValue(null);
            edtEffMortality2.setText("");
            edtEffPassedTime2.setText("");
            ((selectDB) spiEffMethod2).setValue(null);
            llEffTypeImpact2.setVisibility(View.GONE);
            llEffMortality2.setVisibility(View.GONE);
            llEffPassedTime2.setVisibility(View.GONE);
            llEffMethod2.setVisibility(View.GONE);
        }

        LinearLayout llSprDescription = (LinearLayout)findViewById(R.id.llSprDescription);
        if(((selectDB) spiSprObservation).getValue() != null && ((selectDB) spiSprObservation).getValue().equals("1")){
            llSprDescription.setVisibility(View.VISIBLE);
        }else{
            edtSprDescription.setText("");
            llSprDescription.setVisibility(View.GONE);
        }
        LinearLayout llSprLeakPlace = (LinearLayout)findViewById(R.id.llSprLeakPlace);
        if(((selectDB) spiSprLeak).getValue() != null && ((selectDB) spiSprLeak).getValue().equals("1")){
            llSprLeakPlace.setVisibility(View.VISIBLE);
        }else{
            edtSprLeakPlace.setText("");
            llSprLeakPlace.setVisibility(View.GONE);
        }
        LinearLayout llSprDamagePlace = (LinearLayout)findViewById(R.id.llSprDamagePlace);
        if(((selectDB) spiSprDamage).getValue() != null && ((selectDB) spiSprDamage).getValue().equals("1")){
            llSprDamagePlace.setVisibility(View.VISIBLE);
        }else{
            edtSprDamagePlace.setText("");
            llSprDamagePlace.setVisibility(View.GONE);
        }
        LinearLayout llCalibrTime = (LinearLayout)findViewById(R.id.llCalibrTime);
        LinearLayout llCalibrVolume = (LinearLayout)findViewById(R.id.llCalibrVolume);
        LinearLayout llCalibrRate = (LinearLayout)findViewById(R.id.llCalibrRate);
        if(((selectDB) spiCalibrConsumptionCheck).getValue() != null && ((selectDB) spiCalibrConsumptionCheck).getValue().equals("1")){
            llCalibrTime.setVisibility(View.VISIBLE);
            llCalibrVolume.setVisibility(View.VISIBLE);
            llCalibrRate.setVisibility(View.VISIBLE);
        }else{
            edtCalibrTime.setText("");
            edtCalibrVolume.setText("");
            edtCalibrRate.setText("");
            llCalibrTime.setVisibility(View.GONE);
            llCalibrVolume.setVisibility(View.GONE);
            llCalibrRate.setVisibility(View.GONE);
        }
        LinearLayout llCalibrWidthCard = (LinearLayout)findViewById(R.id.llCalibrWidthCard);
        LinearLayout llCalibrWindSpeed = (LinearLayout)findViewById(R.id.llCalibrWindSpeed);
        LinearLayout llCalibrDropletCoating = (LinearLayout)findViewById(R.id.llCalibrDropletCoating);
        LinearLayout llCalibrPassesInterval = (LinearLayout)findViewById(R.id.llCalibrPassesInterval);
        if(((selectDB) spiCalibrPrecipitation).getValue() != null && ((selectDB) spiCalibrPrecipitation).getValue().equals("1")){
            llCalibrWidthCard.setVisibility(View.VISIBLE);
            llCalibrWindSpeed.setVisibility(View.VISIBLE);
            llCalibrDropletCoating.setVisibility(View.VISIBLE);
            llCalibrPassesInterval.setVisibility(View.VISIBLE);
        }else{
            edtCalibrWidthCard.setText("");
            edtCalibrWindSpeed.setText("");
            edtCalibrDropletCoating.setText("");
            edtCalibrPassesInterval.setText("");
            llCalibrWidthCard.setVisibility(View.GONE);
            llCalibrWindSpeed.setVisibility(View.GONE);
            llCalibrDropletCoating.setVisibility(View.GONE);
            llCalibrPassesInterval.setVisibility(View.GONE);
        }
        LinearLayout llSafControlActions = (LinearLayout)findViewById(R.id.llSafControlActions);
        if(((selectDB) spiSafControl).getValue() != null && ((selectDB) spiSafControl).getValue().equals("1")){
            llSafControlActions.setVisibility(View.VISIBLE);
        }else{
            edtSafControlActions.setText("");
            llSafControlActions.setVisibility(View.GONE);
        }
        LinearLayout llRiskHouseDistance = (LinearLayout)findViewById(R.id.llRiskHouseDistance);
        LinearLayout llRiskHouseBufferZones = (LinearLayout)findViewById(R.id.llRiskHouseBufferZones);
        LinearLayout llRiskHouseImpact = (LinearLayout)findViewById(R.id.llRiskHouseImpact);
        LinearLayout llRiskHouseInformed = (LinearLayout)findViewById(R.id.llRiskHouseInformed);
        // The parent value is read once into a local, and that single value drives both branches
        // of the block.
        String checked_hause = ((selectDB) spiRiskHouse).getValue();
        if(checked_hause != null && checked_hause.equals("1")){
            llRiskHouseDistance.setVisibility(View.VISIBLE);
            llRiskHouseBufferZones.setVisibility(View.VISIBLE);
            llRiskHouseImpact.setVisibility(View.VISIBLE);
            llRiskHouseInformed.setVisibility(View.VISIBLE);
        }else{
            edtRiskHouseDistance.setText("");
            ((selectDB) spiRiskHouseBufferZones).setValue(null);
            ((selectDB) spiRiskHouseImpact).setValue(null);
            ((selectDB) spiRiskHouseInformed).setValue(null);
            llRiskHouseDistance.setVisibility(View.GONE);
            llRiskHouseBufferZones.setVisibility(View.GONE);
            llRiskHouseImpact.setVisibility(View.GONE);
            llRiskHouseInformed.setVisibility(View.GONE);
        }
        LinearLayout llRiskWaterDistance = (LinearLayout)findViewById(R.id.llRiskWaterDistance);
        LinearLayout llRiskWaterBufferZones = (LinearLayout)findViewById(R.id.llRiskWaterBufferZones);
        LinearLayout llRiskWaterImpact = (LinearLayout)findViewById(R.id.llRiskWaterImpact);
        String checked_water = ((selectDB) spiRiskWater).getValue();
        if(checked_water != null && checked_water.equals("1")){
            llRiskWaterDistance.setVisibility(View.VISIBLE);
            llRiskWaterBufferZones.setVisibility(View.VISIBLE);
            llRiskWaterImpact.setVisibility(View.VISIBLE);
        }else{
            edtRiskWaterDistance.setText("");
            ((fieldDB) spiRiskWaterBufferZones).setValue(null);
            ((fieldDB) spiRiskWaterImpact).setValue(null);
            llRiskWaterDistance.setVisibility(View.GONE);
            llRiskWaterBufferZones.setVisibility(View.GONE);
            llRiskWaterImpact.setVisibility(View.GONE);
        }
        LinearLayout llRiskApiaryDistance = (LinearLayout)findViewById(R.id.llRiskApiaryDistance);
        LinearLayout llRiskApiaryInformed = (LinearLayout)findViewById(R.id.llRiskApiaryInformed);
        LinearLayout llRiskApiaryMeasure = (LinearLayout)findViewById(R.id.llRiskApiaryMeasure);
        LinearLayout llRiskApiaryImpact = (LinearLayout)findViewById(R.id.llRiskApiaryImpact);
        String checked_apiary = ((selectDB) spiRiskApiary).getValue();
        if(checked_apiary != null && checked_apiary.equals("1")){
            llRiskApiaryDistance.setVisibility(View.VISIBLE);
            llRiskApiaryInformed.setVisibility(View.VISIBLE);
            llRiskApiaryMeasure.setVisibility(View.VISIBLE);
            llRiskApiaryImpact.setVisibility(View.VISIBLE);
        }else{
            // Hiding the apiary rows clears the distance and measure text, the apiary-informed
            // select and spiRiskAgriculturalInform.
            edtRiskApiaryDistance.setText("");
            ((selectDB) spiRiskApiaryInformed).setValue(null);
            edtRiskApiaryMeasure.setText("");
            ((selectDB) spiRiskAgriculturalInform).setValue(null);
            llRiskApiaryDistance.setVisibility(View.GONE);
            llRiskApiaryInformed.setVisibility(View.GONE);
            llRiskApiaryMeasure.setVisibility(View.GONE);
            llRiskApiaryImpact.setVisibility(View.GONE);
        }
        LinearLayout llRiskAgriculturalName = (LinearLayout)findViewById(R.id.llRiskAgriculturalName);
        LinearLayout llRiskAgriculturalPhase = (LinearLayout)findViewById(R.id.llRiskAgriculturalPhase);
        LinearLayout llRiskAgriculturalToxic = (LinearLayout)findViewById(R.id.llRiskAgriculturalToxic);
        LinearLayout llRiskAgriculturalInform = (LinearLayout)findViewById(R.id.llRiskAgriculturalInform);
        // Clearing here resets spiRiskAgriculturalInform a second time, so the agricultural-inform
        // value is also lost whenever the agricultural select is not "1".
        String checked_agricultural = ((selectDB) spiRiskAgricultural).getValue();
        if(checked_agricultural != null && checked_agricultural.equals("1")){
            llRiskAgriculturalName.setVisibility(View.VISIBLE);
            llRiskAgriculturalPhase.setVisibility(View.VISIBLE);
            llRiskAgriculturalToxic.setVisibility(View.VISIBLE);
            llRiskAgriculturalInform.setVisibility(View.VISIBLE);
        }else{
            edtRiskAgriculturalName.setText("");
            edtRiskAgriculturalPhase.setText("");
            ((fieldDB) spiRiskAgriculturalToxic).setValue(null);
            ((fieldDB) spiRiskAgriculturalInform).setValue(null);
            llRiskAgriculturalName.setVisibility(View.GONE);
            llRiskAgriculturalPhase.setVisibility(View.GONE);
            llRiskAgriculturalToxic.setVisibility(View.GONE);
            llRiskAgriculturalInform.setVisibility(View.GONE);
        }
        LinearLayout llRiskSilkDistance = (LinearLayout)findViewById(R.id.llRiskSilkDistance);
        LinearLayout llRiskSilkInform = (LinearLayout)findViewById(R.id.llRiskSilkInform);
        LinearLayout llRiskSilkTreesMeasure = (LinearLayout)findViewById(R.id.llRiskSilkTreesMeasure);
        LinearLayout llRiskSilkTreesImpact = (LinearLayout)findViewById(R.id.llRiskSilkTreesImpact);
        String checked_silk = ((selectDB) spiRiskSilk).getValue();
        if(checked_silk != null && checked_silk.equals("1")){
            llRiskSilkDistance.setVisibility(View.VISIBLE);
            llRiskSilkInform.setVisibility(View.VISIBLE);
            llRiskSilkTreesMeasure.setVisibility(View.VISIBLE);
            llRiskSilkTreesImpact.setVisibility(View.VISIBLE);
        }else{
            edtRiskSilkDistance.setText("");
            ((fieldDB) spiRiskSilkInform).setValue(null);
            edtRiskSilkTreesMeasure.setText("");
            ((fieldDB) spiRiskSilkTreesImpact).setValue(null);
            llRiskSilkDistance.setVisibility(View.GONE);
            llRiskSilkInform.setVisibility(View.GONE);
            llRiskSilkTreesMeasure.setVisibility(View.GONE);
            llRiskSilkTreesImpact.setVisibility(View.GONE);
        }
        // For pastures only the inform row depends on the parent. It is reset to null when the
        // parent is not "1".
        LinearLayout llRiskPasturesInform = (LinearLayout)findViewById(R.id.llRiskPasturesInform);
        String checked_riskPastures = ((selectDB) spiRiskPastures).getValue();
        if(checked_riskPastures != null && checked_riskPastures.equals("1")){
            llRiskPasturesInform.setVisibility(View.VISIBLE);
        }else{
            ((fieldDB) spiRiskPasturesInform).setValue(null);
            llRiskPasturesInform.setVisibility(View.GONE);
        }
        LinearLayout llRiskParkType = (LinearLayout)findViewById(R.id.llRiskParkType);
        LinearLayout llRiskParkDistance = (LinearLayout)findViewById(R.id.llRiskParkDistance);
        LinearLayout llRiskParkBufferZones = (LinearLayout)findViewById(R.id.llRiskParkBufferZones);
        LinearLayout llRiskParkImpact = (LinearLayout)findViewById(R.id.llRiskParkImpact);
        String checked_park = ((selectDB) spiRiskPark).getValue();
        if(checked_park != null && checked_park.equals("1")){
            llRiskParkType.setVisibility(View.VISIBLE);
            llRiskParkDistance.setVisibility(View.VISIBLE);
            llRiskParkBufferZones.setVisibility(View.VISIBLE);
            llRiskParkImpact.setVisibility(View.VISIBLE);
        }else{
            edtRiskParkType.setText("");
            edtRiskParkDistance.setText("");
            ((fieldDB) spiRiskParkBufferZones).setValue(null);
            ((fieldDB) spiRiskParkImpact).setValue(null);
            llRiskParkType.setVisibility(View.GONE);
            llRiskParkDistance.setVisibility(View.GONE);
            llRiskParkBufferZones.setVisibility(View.GONE);
            llRiskParkImpact.setVisibility(View.GONE);
        }

        LinearLayout llRiskProbeAnalysisName = (LinearLayout)findViewById(R.id.llRiskProbeAnalysisName);
        LinearLayout llRiskProbeAnalysisNumber = (LinearLayout)findViewById(R.id.llRiskProbeAnalysisNumber);
        // The probe name and number are shown together and cleared together. Neither stays filled
        // while the other is hidden.
        String checked_analysis = ((selectDB) spiRiskProbeAnalysis).getValue();
        if(checked_analysis != null && checked_analysis.equals("1")){
            llRiskProbeAnalysisName.setVisibility(View.VISIBLE);
            llRiskProbeAnalysisNumber.setVisibility(View.VISIBLE);
        }else{
            edtRiskProbeAnalysisName.setText("");
            edtRiskProbeAnalysisNumber.setText("");
            llRiskProbeAnalysisName.setVisibility(View.GONE);
            llRiskProbeAnalysisNumber.setVisibility(View.GONE);
        }

    }





}
