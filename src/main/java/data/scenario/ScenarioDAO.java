/*
 * Immutable scenario row type that implements ScenarioModel and is generated by AutoValue. FACTORY
 * wraps a Creator that builds AutoValue_ScenarioDAO instances from column values.
 * SELECT_ALL_MAPPER uses that factory to turn rows from select-all queries into ScenarioDAO
 * objects.
 */
package data.scenario;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.belritix.business.scenario.ScenarioModel;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class ScenarioDAO implements ScenarioModel
{
    public static final Factory<ScenarioDAO> FACTORY = new Factory<>(new Creator<ScenarioDAO>()
    {
        @Override
        public ScenarioDAO create(
                long _id,
                long account_uid,
                @NonNull String site_key,
                @NonNull String user_key,
                @Nullable Boolean activated,
                @Nullable Boolean disable_auth,
                @Nullable Boolean enable_auth,
                @Nullable String label,
                @Nullable String last_exec,
                @Nullable String next_exe_date,
                @Nullable String picture_key,
                @Nullable String resume,
                @Nullable String scenario_clsid,
                @Nullable String scenario_key,
                @Nullable String start_type,
                @Nullable String trigger_key,
                @Nullable Boolean favorite,
                @Nullable Boolean livingScenario,
                @Nullable Boolean visible,
                @Nullable Boolean outdated)
        {
            // Arguments pass through in column order. The generated constructor throws
            // NullPointerException when site_key or label is null, even though label is marked
            // @Nullable here.
            return new AutoValue_ScenarioDAO(_id, account_uid, site_key, user_key, activated, disable_auth, enable_auth, label, last_exec, next_exe_date, picture_key, resume, scenario_clsid, scenario_key, start_type, trigger_key, favorite, livingScenario, visible, outdated);
        }
    });

    /**
     * Built once from FACTORY and shared, so every select-all row goes through the Creator above.
     */
    public static final RowMapper<ScenarioDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();
}
