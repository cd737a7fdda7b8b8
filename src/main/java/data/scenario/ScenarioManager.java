/*
 * Reads, inserts and deletes scenario rows for one account through an Android ContentResolver,
 * using the account's scenario URI from AppContract and converting cursors with AppContractUtils.
 * createScenario inserts a row built from a ScenarioDescriptor, then re-reads it through the URI
 * the insert returns, so the caller gets the row as stored.
 */
package data.scenario;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

import model.scenario.ScenarioDescriptor;
import model.scenario.ScenarioStartTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioManager {

	private static Logger log = LoggerFactory.getLogger(ScenarioManager.class);
	
    // Variables utilisées pour récupérer les listes d'éléments.
    private static ContentResolver _contentResolver;
    
    /**
     * The resolver is stored in a static field, so constructing a ScenarioManager replaces the
     * resolver used by every instance.
     */
    public ScenarioManager(ContentResolver contentResolver) {
    	_contentResolver = contentResolver;
    }
    
	public List<ScenarioDAO> getScenarioList(long accountId) {
		Uri uri = AppContract.ScenarioContract.getUri(accountId);
		
		// With no projection, selection or sort order, this returns all columns of every scenario
		// under the account URI.
		Cursor cursor = _contentResolver.query(
				uri, 
				null, 
				null, 
				null, 
				null);
		
		List<ScenarioDAO> scenarioList = AppContractUtils.getScenariosFromCursor(cursor);
		// query may return null, and the cursor is closed only after conversion, once its rows
		// have been read.
		if (cursor != null) {
			cursor.close();
		}
		
		return scenarioList;
	}

	public ScenarioDAO createScenario(long accountId, String siteKey, ScenarioDescriptor descriptor) {
		ContentValues valuesToInsert = new ContentValues();
		valuesToInsert.put("account_uid", accountId);
		valuesToInsert.put("site_key", siteKey);

		valuesToInsert.put("user_key", descriptor.getUser_key());
		valuesToInsert.put("activated", descriptor.isActivate());
		valuesToInsert.put("disable_auth", descriptor.isDisable_auth());
		valuesToInsert.put("enable_auth", descriptor.isEnable_auth());
		valuesToInsert.put("label", descriptor.getLabel());
		// Dates are stored as their toString text, or as null when absent.
		valuesToInsert.put("last_exec", (descriptor.getLast_exec() != null) ? descriptor.getLast_exec().toString() : null);
		valuesToInsert.put("next_exe_date", (descriptor.getNext_exe_date() != null) ? descriptor.getNext_exe_date().toString() : null);
		valuesToInsert.put("picture_key", descriptor.getPicture_key());
		valuesToInsert.put("resume", descriptor.getResume());
		valuesToInsert.put("scenario_clsid", descriptor.getScenario_clsid());
		valuesToInsert.put("scenario_key", descriptor.getScenario_key());
		// A null start type falls back to NORMAL, so this column never receives null.
		valuesToInsert.put("start_type", (descriptor.getStart_type() != null) ? descriptor.getStart_type().toString() : ScenarioStartTypeEnum.NORMAL.toString());
		valuesToInsert.put("trigger_key", descriptor.getTrigger_key());
		valuesToInsert.put("favorite", descriptor.isFavorite()); 
		valuesToInsert.put("livingScenario", descriptor.isLivingScenario());
		valuesToInsert.put("visible", descriptor.isVisible());
		
		Uri uri = AppContract.ScenarioContract.getUri(accountId);
		Uri scenarioIdUri = _contentResolver.insert(uri, valuesToInsert);
		// A null URI means the provider did not insert, so null is returned without a read-back.
		if (scenarioIdUri == null) { 
			log.debug("[createdScenario] scenarioIdUri is null!");
			return null;
		} else {
			log.debug("[createdScenario] create scenario uri: {}", scenarioIdUri.toString());
		}
		
		// On relit la ligne créée pour renvoyer le scénario
		Cursor scenarioCursor = _contentResolver.query(scenarioIdUri, null, null, null, null);
		// Takes the first row of the re-queried new row; the cursor is closed afterwards when it
		// is non-null.
		ScenarioDAO scenarioDAO = AppContractUtils.getFirstScenarioFromCursor(scenarioCursor);
		if (scenarioCursor != null) {
			scenarioCursor.close();
		} 

		return scenarioDAO;
	}

	/**
	 * A null selection deletes every scenario row under the account URI.
	 */
	public void deleteAll(long accountUid) {
		Uri uri = AppContract.ScenarioContract.getUri(accountUid);
		
		//delete all scenario in db
		_contentResolver.delete(uri, null, null);
	}
	
}
