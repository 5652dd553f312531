/*
 * Loads the currently selected person on a background thread and hands it to an optional listener
 * on the main thread. The selected id comes from PersonSelection, and the person is read through
 * UserData.
 */
package com.velviria.mmconline.data.order;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.selection.PersonSelection;

import oms.mmc.user.PersonMap;

/**
 * {@link PersonMap}的异步加载Task
 */
public class PersonLoadTask extends AsyncTask<Void, Void, PersonMap> {

    public interface OnPersonLoadedListener {
        public void onPersonLoaded(PersonMap person);
    }

    private Context context;
    private String personId;
    private OnPersonLoadedListener listener;

    public PersonLoadTask(Context context, OnPersonLoadedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected PersonMap loadPerson(Void... params) {
        personId = PersonSelection.getSelectedPersonId(context);
        // With no selected id, null or empty, the database is not queried and null is returned.
        return TextUtils.isEmpty(personId) ? null : UserData.getPerson(context, personId);
    }

    protected void notifyListener(PersonMap personMap) {
        if (listener != null) {
            listener.onPersonLoaded(personMap);
        }
    }

    @Override
    protected PersonMap doInBackground(Void... params) {
        return loadPerson(params);
    }

    @Override
    protected void onPostExecute(PersonMap personMap) {
        // The listener receives null when nothing is selected or the lookup finds nothing. A null
        // listener is skipped.
        notifyListener(personMap);
    }
}
