/*
 * A Loader that reads every stored person from UserData on a background thread. The result is
 * returned as an Object, because the raw loader type is used.
 */
package com.velviria.mmconline.data.order;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import com.velviria.mmconline.data.UserData;

import oms.mmc.user.PersonMap;

/**
 * 载入人物列表的Loader
 */
public class PersonListLoader extends AsyncTaskLoader {

    private Context context;

    public PersonListLoader(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Object loadInBackground() {
        return loadPersons();
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh load and does not deliver a cached result, so the list is
        // read again each time the loader starts.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public List<PersonMap> loadPersons() {
        return UserData.getPersons(context);
    }
}
